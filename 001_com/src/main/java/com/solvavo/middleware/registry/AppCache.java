package com.solvavo.middleware.registry;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.api.processor.impl.ProcessorInfo;
import com.wellato.mapper.javascript.JavaScriptEngineWrapper;
import com.wellato.mobilefabric.rest.ResourceTracer;
import com.solvavo.middleware.frontendurls.FrontendResourceIdentifier;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

import java.util.Set;

/**
 * The published apps of a tenant, by app id and version.
 */
public interface AppCache extends Cacheable {

    /** @return the app's metadata, or null when the app is not published */
    ApplicationMetadata getAppMetadata(AppVersion appVersion);

    /** @return the custom processor of an app version's operation ("object:verb"), or null */
    ProcessorInfo getProcessorMetadata(AppVersion appVersion, String operationKey);

    /** @return the version a request without one is served with: the app's highest */
    String getRuntimeVersion(String appId);

    /** @return the script engine of the apps' JavaScript */
    JavaScriptEngineWrapper getJavaScriptEngineWrapper();

    /** @return the published app versions */
    Set<AppVersion> getAllKeys();

    /** Removes an app version. */
    void remove(AppVersion appVersion);

    /** @return the state of the data adapters */
    DataAdapterCache getDataAdapterCache();

    /** @return the versions known per app */
    ServiceVersionCache getServiceVersionCache();

    /** @return the configured front-end URLs of the apps */
    ResourceTracer getResourceTracer();

    /** @return the index of the apps' front-end resources */
    FrontendResourceIdentifier getFrontendResourceIdentifier();
}
