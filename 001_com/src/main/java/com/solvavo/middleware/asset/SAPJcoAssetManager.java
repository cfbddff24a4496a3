/*
 * Loads SAP JCo assets as Java properties into the metadata of the app version they belong to. The
 * entry point looks up that version's ApplicationMetadata in the cache and hands it to the helper.
 * The helper strips the app id and version prefix from the file name to form the key, parses the
 * bytes as properties and stores them under the SAPJCO asset type.
 */
package com.solvavo.middleware.asset;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.common.PropertiesHelper;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class SAPJcoAssetManager extends AbstractAssetManager {

	@Override
	protected void loadAssetCore(final String fileName, final AppVersion appIdVersion, final byte[] assetData, final ModifiableAppCache appCache) throws IOException {
		ApplicationMetadata appMetadata = appCache.getAppMetadata(appIdVersion);
		loadAsset(fileName, assetData, appMetadata);
	}

	private void loadAsset(final String fileName, final byte[] assetData, final ApplicationMetadata appMetadata) throws IOException {
			String assetNameKey = AssetUtil.removeAssetPrefix(fileName,
					appMetadata.getApplicationVersion().getAppId(), appMetadata.getApplicationVersion().getVersion());
			// Closing a ByteArrayInputStream has no effect, so the stream is closed here even
			// though the helper is also asked to close it.
			try (InputStream inputStream = new ByteArrayInputStream(assetData)) {
				Properties properties = PropertiesHelper.loadQuietlyAndCloseStream(inputStream);
				appMetadata.putAsset(AssetType.SAPJCO.getType(), assetNameKey, properties);
			}
    }

}
