package com.solvavo.middleware.registry;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks what the data adapters must pick up: reloaded jars and services updated since their
 * last initialisation.
 */
public class DataAdapterCache {

    private final Set<String> updatedServices = ConcurrentHashMap.newKeySet();
    private volatile boolean jarRefresh;

    /** @return the services updated since the last initialisation */
    public Set<String> getUpdatedServices() {
        return updatedServices;
    }

    /** Forgets the updated services. */
    public void clearUpdatedServicesCache() {
        updatedServices.clear();
    }

    /** @return whether the jars were reloaded since the last initialisation */
    public boolean isJarRefresh() {
        return jarRefresh;
    }

    /** Sets whether the jars were reloaded. */
    public void setJarRefresh(boolean jarRefresh) {
        this.jarRefresh = jarRefresh;
    }
}
