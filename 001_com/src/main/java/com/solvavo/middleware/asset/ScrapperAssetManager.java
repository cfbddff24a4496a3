/*
 * Stores scraper DSL assets as plain text in the app version's metadata, under the SCRAPPER asset
 * type, keyed by the file name without its app id and version prefix. Both loading an asset and
 * clearing the cache empty the scraper's static DSL hash.
 */
package com.solvavo.middleware.asset;

import com.wellato.scrapper.gc.ScrapperMain;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

class ScrapperAssetManager extends AbstractAssetManager {

	@Override
	protected void loadAssetCore(final String fileName, final AppVersion appIdVersion, final byte[] assetData, final ModifiableAppCache appCache) {
		ApplicationMetadata appMetadata = appCache.getAppMetadata(appIdVersion);
		loadAsset(fileName, assetData, appMetadata);
	}

	private void loadAsset(final String fileName, final byte[] assetData, final ApplicationMetadata appMetadata) {
		String assetNameKey = AssetUtil.removeAssetPrefix(fileName, appMetadata.getApplicationVersion().getAppId(),
				appMetadata.getApplicationVersion().getVersion());
		appMetadata.putAsset(AssetType.SCRAPPER.getType(), assetNameKey, byteToString(assetData));
		// The scraper parses its DSLs again, now with this one.
		ScrapperMain.clearDSLHash();
	}

	@Override
	public void clearAssetCache(ModifiableAppCache appCache, AppVersion appVersion) {
		// The call takes no app version, so it is not limited to the version being cleared.
		ScrapperMain.clearDSLHash();
	}

}
