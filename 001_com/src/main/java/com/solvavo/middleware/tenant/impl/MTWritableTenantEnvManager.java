package com.solvavo.middleware.tenant.impl;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.common.TenantProperties;
import com.solvavo.middleware.controller.CacheUpdateHandler;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.EnvironmentService;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Implementation for Writable Tenant Environment Manager pertaining to Multi tenant type of deployments.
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
public class MTWritableTenantEnvManager extends AbstractWritableTenantEnvManager<AppCache, MTReadableTenantEnvManager> {

    /**
     * These properties are used for maintaining the cache for all the tenant environments.
     */
    private final int lruLimit;
    /**
     * Holds at most TENANT_LRU_CACHE_EVICTION_LIMIT tenants, and Guava evicts entries beyond that
     * size. This same instance is shared with the readable manager.
     */
    private final LoadingCache<String, TenantBean<AppCache>> tenantEnvLRUCache;

    /**
    * Creates an instance of <code>Tenant Environment Manager</code> for Multi Tenancy.
    * */
    public MTWritableTenantEnvManager(EnvironmentService dBService) {
        super(dBService, new MTReadableTenantEnvManager());
        this.lruLimit = TenantProperties.TENANT_LRU_CACHE_EVICTION_LIMIT.getFromConfig();
        tenantEnvLRUCache = CacheBuilder.newBuilder()
                .maximumSize(this.lruLimit)
                .build(new CacheLoader<String, TenantBean<AppCache>>() {
                    @Override
                    public TenantBean<AppCache> load(String key) throws Exception {
                        // Runs on a cache miss. The bean's MultiTenantAppCache is keyed by the
                        // tenant's schema_name and environment id.
                        final Map<String, String> envConfigProps = getEnvironmentService().getEnvironmentDetails(key);
                        return new MTTenantBeanBuilder<AppCache>().with(envConfigProps).with(new MultiTenantAppCache(envConfigProps.get("schema_name"), envConfigProps.get(EnvironmentProperties.ENVIRONMENT_ID.name()))).build();
                    }
                });
        // Gives the same cache to the readable manager; its getTenantBean cannot work before this
        // line runs.
        this.getReadableTenantEnvManager().setCache(tenantEnvLRUCache);
    }

    @Override
    public void initialize() {
    }


    @Override
    public TenantBean<AppCache> loadTenantBean(final String tenantIdentifier) throws TenantException{
        // Builds a fresh bean with no app cache and does not put it in the LRU cache.
        final Map<String, String> envConfigProps = this.getEnvironmentService().getEnvironmentDetails(tenantIdentifier);
        return new MTTenantBeanBuilder<AppCache>().with(envConfigProps).build();
    }

    @Override
    public void loadIntoCache(final String tenantIdentifier, final AppVersion appVersion, CacheUpdateHandler cacheUpdateHandler) throws TenantException, SQLException {
        try {
            // Builds and caches the tenant if it is not present, so this call can trigger a full
            // load.
            TenantBean<AppCache> tenantBean = this.tenantEnvLRUCache.get(tenantIdentifier);
            AppCache appCache = tenantBean.getAppCache();
            // The version is updated only for apps already tracked in the service version cache.
            if(appCache.getServiceVersionCache().contains(appVersion.getAppId())) {
                appCache.getServiceVersionCache().putVersion(appVersion);
            }
            String envGuid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
            // The handler is told to update only when this tenant's cache holds that app version.
            // Either way it receives the environment id.
            if (appCache.getAllKeys().contains(appVersion)) {
                cacheUpdateHandler.updateCache(envGuid);
            } else {
                cacheUpdateHandler.doNotUpdate(envGuid);
            }

        } catch (ExecutionException e) {
            TenantException.throwTenantException(tenantIdentifier, e);
        }
    }

    @Override
    public void removeTenant(String tenantIdentifier) {
        // The next access reloads the tenant through the loader.
        this.tenantEnvLRUCache.invalidate(tenantIdentifier);
    }
}
