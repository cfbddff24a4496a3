package com.solvavo.middleware.frontendurls;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.ServiceVersionCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.wellato.mobilefabric.rest.ResourceTracer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The app versions whose front-end resources the server serves, rebuilt from the app cache: each
 * service whose config param {@code frontendUrl} is a verb and a path (e.g.
 * {@code GET /api/customers/{id}}) is served at that path, as the app's resource.
 */
public class FrontendResourceIdentifier {

    private static final String FRONTEND_URL = "frontendUrl";

    private final AppCache appCache;
    private volatile List<String[]> frontendUrls = Collections.emptyList();
    private volatile ResourceTracer resourceTracer = new ResourceTracer();

    /** @param appCache the app cache it indexes */
    public FrontendResourceIdentifier(AppCache appCache) {
        this.appCache = appCache;
    }

    /** @return a builder that rebuilds this index */
    public ResourceIdentifierBuilder getResourceIdentifierBuilder() {
        return new ResourceIdentifierBuilder();
    }

    /** @return the configured URLs by verb, with the app each belongs to */
    public ResourceTracer getResourceTracer() {
        return resourceTracer;
    }

    /**
     * @return the service of the app served at the configured URL and verb in the version (the
     *         highest one when the version is null), or null
     */
    public String getOperation(String appId, String configuredUrl, String verb, String version) {
        String served = version != null ? version : getHighestAvailableVersion(appId, configuredUrl, verb);
        for (String[] url : getFrontendUrls(appId, configuredUrl, verb)) {
            if (url[1].equals(served)) {
                return url[4];
            }
        }
        return null;
    }

    /** @return the highest version of the app that serves the configured URL and verb, or null */
    public String getHighestAvailableVersion(String appId, String configuredUrl, String verb) {
        ServiceVersionCache versions = new ServiceVersionCache();
        getFrontendUrls(appId, configuredUrl, verb).forEach(url -> versions.putVersion(new AppVersion(appId, url[1])));
        return versions.getHighestVersion(appId);
    }

    private List<String[]> getFrontendUrls(String appId, String configuredUrl, String verb) {
        List<String[]> found = new ArrayList<>();
        for (String[] url : frontendUrls) {
            if (url[0].equals(appId) && url[2].equalsIgnoreCase(verb) && url[3].equals(configuredUrl)) {
                found.add(url);
            }
        }
        return found;
    }

    /** Rebuilds the index from the app cache. */
    public class ResourceIdentifierBuilder {

        /** @return the rebuilt index */
        public FrontendResourceIdentifier build() {
            Set<AppVersion> versions = Set.copyOf(appCache.getAllKeys());
            List<String[]> urls = new ArrayList<>();
            ResourceTracer tracer = new ResourceTracer();
            for (AppVersion version : versions) {
                ApplicationMetadata app = appCache.getAppMetadata(version);
                for (ServiceMetadata service : app == null ? List.<ServiceMetadata>of() : app.getServiceMetadataList()) {
                    String frontendUrl = service.getService().getServiceConfig().getConfigParamValue(FRONTEND_URL);
                    if (frontendUrl != null && frontendUrl.trim().contains(" ")) {
                        String[] verbAndPath = frontendUrl.trim().split("\\s+", 2);
                        // app, version, verb, configured URL, service
                        urls.add(new String[] { version.getAppId(), version.getVersion(), verbAndPath[0],
                                verbAndPath[1], service.getService().getId() });
                        tracer.addResource(version.getAppId(), verbAndPath[1], verbAndPath[0]);
                    }
                }
            }
            frontendUrls = urls;
            resourceTracer = tracer;
            return FrontendResourceIdentifier.this;
        }
    }
}
