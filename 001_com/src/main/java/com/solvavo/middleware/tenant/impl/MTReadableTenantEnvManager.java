package com.solvavo.middleware.tenant.impl;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.solvavo.middleware.healthcheck.HealthCheckUtils;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;

import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation for Tenant Environment Manager pertaining to Multi tenant type of deployments.
 * This class holds the following information about tenant machine as follows :
 * <OL>
 *     <LI>Knowledge about all active tenants in the machine.</LI>
 *     <LI>All TenantBeans for running tenants.</LI>
 * </OL>
 * <P>
 *     A <code>TenantBean</code> object includes tenant configuration properties, tenant specific app
 *     cache information, tenant specific workflow metadata and other related information's, belonging to a tenant.
 * </P>
 */
public class MTReadableTenantEnvManager implements ReadableTenantEnvManager<AppCache> {

    /**
     * Not created here. MTWritableTenantEnvManager injects it through setCache, and every method
     * fails until that has happened.
     */
    private LoadingCache<String, TenantBean<AppCache>> tenantEnvLRUCache;

    void setCache(LoadingCache<String, TenantBean<AppCache>> tenantAppCache){
        this.tenantEnvLRUCache = tenantAppCache;
    }

    @Override
    public Set<String> getActiveTenants() {
        // This is a live view of the tenants currently loaded and not evicted, not every tenant
        // the environment service knows.
        return tenantEnvLRUCache.asMap().keySet();
    }

    @Override
    public TenantBean<AppCache> getTenantBean(final String tenantIdentifier) throws TenantException {
        try {
            // A miss loads the tenant through the cache loader. Loader failures and null results
            // are turned into a TenantException.
            return tenantEnvLRUCache.get(tenantIdentifier);
        } catch (ExecutionException | CacheLoader.InvalidCacheLoadException e) {
            TenantException.throwTenantException(tenantIdentifier, e);
        }
        return null;
    }

    @Override
    public String getTenantIdentifierFromServerName(String serverName){
        // Takes the text before the first dot: "t1.host.net" gives "t1". A name with no dot, or
        // null, gives null, and a leading dot gives "".
        return StringUtils.contains(serverName, '.') ? serverName.substring(0, serverName.indexOf('.')) : null;
    }

    @Override
    public String getHealthCheck(CacheDirector cacheDirector) {
        return new HealthCheckUtils().getHealthCheck(null, cacheDirector);
    }
}
