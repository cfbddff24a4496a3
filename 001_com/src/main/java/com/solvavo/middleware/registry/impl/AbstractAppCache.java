/*
 * Holds a tenant's published app versions in concurrent maps keyed by AppVersion, along with
 * processor info, timestamps, shared assets, the data adapter state, the version index and the
 * front-end resource index. Adding metadata also records its version in ServiceVersionCache.
 * Removing a version clears its metadata, timestamp, version entry and scripts, which keeps the
 * version index in step with the apps map. Runtime version lookups ask the version index first and
 * then fall back to an overridable hook.
 */
package com.solvavo.middleware.registry.impl;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.api.processor.impl.ProcessorInfo;
import com.solvavo.middleware.frontendurls.FrontendResourceIdentifier;
import com.solvavo.middleware.processors.ServiceProcessorInfo;
import com.solvavo.middleware.registry.DataAdapterCache;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.ServiceVersionCache;
import com.wellato.mapper.javascript.JavaScriptEngineWrapper;
import com.wellato.mobilefabric.rest.ResourceTracer;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app cache's state shared by single- and multi-tenant caches.
 */
public abstract class AbstractAppCache implements ModifiableAppCache {

    /**
     * Published app versions; ConcurrentHashMap lets reads run while apps are added or removed,
     * and it rejects null keys and values.
     */
    private final Map<AppVersion, ApplicationMetadata> apps = new ConcurrentHashMap<>();
    private final Map<AppVersion, ServiceProcessorInfo> processors = new ConcurrentHashMap<>();
    private final Map<AppVersion, Timestamp> timestamps = new ConcurrentHashMap<>();
    private final Map<String, Object> sharedAssets = new ConcurrentHashMap<>();
    private final DataAdapterCache dataAdapterCache = new DataAdapterCache();
    private final ServiceVersionCache serviceVersionCache = new ServiceVersionCache();
    /**
     * Built with this cache itself; getResourceTracer delegates to it.
     */
    private final FrontendResourceIdentifier frontendResourceIdentifier = new FrontendResourceIdentifier(this);
    private final JavaScriptEngineWrapper javaScriptEngineWrapper;

    /** @param javaScriptEngineWrapper the script engine of the apps' JavaScript */
    protected AbstractAppCache(JavaScriptEngineWrapper javaScriptEngineWrapper) {
        this.javaScriptEngineWrapper = javaScriptEngineWrapper;
    }

    @Override
    public ApplicationMetadata getAppMetadata(AppVersion appVersion) {
        return apps.get(appVersion);
    }

    @Override
    public Set<AppVersion> getAllKeys() {
        // A live view of the map's keys: later adds and removes show through, and iterating it
        // does not throw on concurrent change.
        return apps.keySet();
    }

    @Override
    public void remove(AppVersion appVersion) {
        apps.remove(appVersion);
        timestamps.remove(appVersion);
        serviceVersionCache.removeVersion(appVersion);
        // Also drops the script engine's scripts filed under the version's string form; processor
        // info stays until removeProcessorMetadata is called.
        javaScriptEngineWrapper.removeScriptsByNamespace(appVersion.toString());
    }

    @Override
    public void addAppMetadata(AppVersion appVersion, ApplicationMetadata appMetadata) {
        apps.put(appVersion, appMetadata);
        // Registering the version makes it a candidate for getRuntimeVersion; with 1.2 and 1.10
        // added, 1.10 is returned, since versions compare number by number.
        serviceVersionCache.putVersion(appVersion);
    }

    @Override
    public void putSharedAsset(String key, String value, Object obj) {
        // Key and value are joined with a slash, so ("js", "lib") is stored under "js/lib"; a
        // later put with the same pair replaces the object.
        sharedAssets.put(key + "/" + value, obj);
    }

    @Override
    public void putTimestamp(AppVersion appVersion, Timestamp timestamp) {
        timestamps.put(appVersion, timestamp);
    }

    @Override
    public void putAppDiffResult(AppVersion appVersion, Timestamp timestamp, String diffResult) {
        timestamps.put(appVersion, timestamp);
    }

    @Override
    public void addProcessorMetadata(AppVersion mobileAppVersion, ServiceProcessorInfo serviceProcessorInfo) {
        processors.put(mobileAppVersion, serviceProcessorInfo);
    }

    @Override
    public void removeProcessorMetadata(AppVersion mobileAppVersion) {
        processors.remove(mobileAppVersion);
    }

    /** No app publishes custom processors for its operations here, so there is none. */
    @Override
    public ProcessorInfo getProcessorMetadata(AppVersion appVersion, String operationKey) {
        return null;
    }

    @Override
    public DataAdapterCache getDataAdapterCache() {
        return dataAdapterCache;
    }

    @Override
    public ServiceVersionCache getServiceVersionCache() {
        return serviceVersionCache;
    }

    @Override
    public ResourceTracer getResourceTracer() {
        return frontendResourceIdentifier.getResourceTracer();
    }

    @Override
    public FrontendResourceIdentifier getFrontendResourceIdentifier() {
        return frontendResourceIdentifier;
    }

    /** @return the tenant's database schema, null for the default one */
    public String getSchemaName() {
        return null;
    }

    /** @return the script engine of the apps' JavaScript */
    public JavaScriptEngineWrapper getJavaScriptEngineWrapper() {
        return javaScriptEngineWrapper;
    }

    /** @return the version requests without a version get: the highest one known */
    public String getRuntimeVersion(String appId) {
        String version = serviceVersionCache.getHighestVersion(appId);
        // The hook is asked only when no version of the app is known here; its default gives null,
        // so the result is then null.
        return version != null ? version : getHighestVersion(appId);
    }

    /** @return the highest version of an app not yet known to this cache, or null */
    protected String getHighestVersion(String appId) {
        return null;
    }
}
