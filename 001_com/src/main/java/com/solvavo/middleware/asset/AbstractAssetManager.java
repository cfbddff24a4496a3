package com.solvavo.middleware.asset;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base of the asset managers: metadata assets are kept in the app version's metadata under their
 * type and their name without the app prefix.
 */
abstract class AbstractAssetManager implements AssetManager {

    @Override
    public void loadAsset(String assetName, AppVersion appVersion, byte[] assetData, ModifiableAppCache appCache)
            throws IOException {
        loadAssetCore(assetName, appVersion, assetData, appCache);
    }

    protected abstract void loadAssetCore(String fileName, AppVersion appVersion, byte[] assetData,
            ModifiableAppCache appCache) throws IOException;

    /** Removes the asset from the app version's metadata, then clears the manager's own cache. */
    @Override
    public void clearAssetWithName(ModifiableAppCache appCache, AppVersion appVersion, String assetType,
            String assetName) {
        ApplicationMetadata appMetadata = appCache.getAppMetadata(appVersion);
        if (appMetadata != null) {
            appMetadata.removeAsset(assetType,
                    AssetUtil.removeAssetPrefix(assetName, appVersion.getAppId(), appVersion.getVersion()));
        }
        clearAssetCache(appCache, appVersion);
    }

    /** Clears what the manager keeps of the app version outside its metadata; nothing here. */
    public void clearAssetCache(ModifiableAppCache appCache, AppVersion appVersion) {
    }

    /** @return whether the manager serves the apps of a multi-tenant server */
    public boolean isMultiTenantSupported() {
        return false;
    }

    protected static String byteToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
