/*
 * Turns an app row's JSON definition into ApplicationMetadata and registers it in the given cache,
 * failing with AppRegistryException when the JSON is malformed or empty.
 */
package com.solvavo.middleware.registry.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.registry.ApplicationInfo;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.vo.AppDefinition;

/**
 * Builds app metadata from the admin database's app rows.
 */
public final class ApplicationHelper {

    /**
     * Gson is thread-safe, so one instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private ApplicationHelper() {
    }

    /**
     * Reads the app's definition and adds the metadata to the cache.
     *
     * @return the metadata added
     */
    public static ApplicationMetadata buildAppMetadataFromAppInfo(ApplicationInfo appInfo, AppVersion appVersion,
            ModifiableAppCache appCache, String appId) throws AppRegistryException {
        AppDefinition definition;
        try {
            definition = GSON.fromJson(appInfo.getDefinition(), AppDefinition.class);
        } catch (JsonParseException e) {
            // Malformed JSON is rewrapped with the app id and version in the message.
            throw new AppRegistryException("Invalid definition of app " + appId + " " + appVersion.getVersion(), e);
        }
        // Gson returns null, not an error, for null or empty text, so that case is reported
        // separately.
        if (definition == null) {
            throw new AppRegistryException("Empty definition of app " + appId + " " + appVersion.getVersion(), null);
        }
        ApplicationMetadata metadata = new ApplicationMetadata(appVersion, appCache, definition);
        // Added only after construction succeeds; a failing constructor leaves the cache
        // untouched.
        appCache.addAppMetadata(appVersion, metadata);
        return metadata;
    }
}
