package com.solvavo.middleware.frontendurls;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.AppCache;

import java.util.Collections;
import java.util.Set;

/**
 * The app versions whose front-end resources the server serves, rebuilt from the app cache.
 */
public class FrontendResourceIdentifier {

    private final AppCache appCache;
    private volatile Set<AppVersion> appVersions = Collections.emptySet();

    /** @param appCache the app cache it indexes */
    public FrontendResourceIdentifier(AppCache appCache) {
        this.appCache = appCache;
    }

    /** @return a builder that rebuilds this index */
    public ResourceIdentifierBuilder getResourceIdentifierBuilder() {
        return new ResourceIdentifierBuilder();
    }

    /** @return the indexed app versions */
    public Set<AppVersion> getAppVersions() {
        return appVersions;
    }

    /** Rebuilds the index from the app cache. */
    public class ResourceIdentifierBuilder {

        /** @return the rebuilt index */
        public FrontendResourceIdentifier build() {
            appVersions = Set.copyOf(appCache.getAllKeys());
            return FrontendResourceIdentifier.this;
        }
    }
}
