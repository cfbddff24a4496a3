package com.solvavo.middleware.tenant.impl;

import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.solvavo.middleware.healthcheck.HealthCheckUtils;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;

import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class STReadableTenantEnvManager extends AbstractReadableTenantEnvManager<AppCache> {

    private static final Logger LOGGER = LogManager.getLogger(STReadableTenantEnvManager.class);

    /**
     * This is the map the writable manager hands over on each load. Readers see its reloads
     * directly, and it stays null until setCache is called.
     */
    private volatile Map<String, TenantBean<AppCache>> tenantCache;

    void setCache(Map<String, TenantBean<AppCache>> tenantAppCache) {
        tenantCache = tenantAppCache;
    }

    /* (non-Javadoc)
     * @see com.solvavo.middleware.tenant.impl.AbstractReadableTenantEnvManager#getActiveTenants()
     */
    @Override
    public Set<String> getActiveTenants() {
        // Returns a live key set, not a copy.
        return tenantCache.keySet();
    }

    /* (non-Javadoc)
     * @see com.solvavo.middleware.tenant.impl.AbstractReadableTenantEnvManager#getTenantBean(java.lang.String)
     */
    @Override
    public TenantBean<AppCache> getTenantBean(String tenantIdentifier) throws TenantException {
        // Null when no bean is held under that identifier.
        return tenantCache.get(tenantIdentifier);
    }

    /* (non-Javadoc)
     * @see com.solvavo.middleware.tenant.impl.AbstractReadableTenantEnvManager#getTenantIdentifierFromServerName(java.lang.String)
     */
    @Override
    public String getTenantIdentifierFromServerName(String serverName) {
        // just single tenant application server need to work for any tenant. So returning the first tenant id.
        return tenantCache.keySet().iterator().next();
    }

    /**
     * Needs at least one loaded tenant, because the lookup below takes the first key of the map.
     */
    @Override
    public String getHealthCheck(CacheDirector cacheDirector) {
        try {
            // The server name is ignored by the lookup, so null is passed.
            return new HealthCheckUtils().getHealthCheck(getTenantBean(getTenantIdentifierFromServerName(null)),
                    cacheDirector);
        } catch (TenantException e) {
            LOGGER.error("getHealthCheck - Tenant not found", e);
        }
        return null;
    }
}
