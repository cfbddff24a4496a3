package com.solvavo.middleware.asset;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.ModifiableAppCache;

import java.io.IOException;

/**
 * Loads the assets of one type into an app version's cache and clears them.
 */
public interface AssetManager {

    /** Loads the asset's content into the app version's cache. */
    void loadAsset(String assetName, AppVersion appVersion, byte[] assetData, ModifiableAppCache appCache)
            throws IOException;

    /** Clears the named asset of the app version from the cache. */
    void clearAssetWithName(ModifiableAppCache appCache, AppVersion appVersion, String assetType, String assetName);
}
