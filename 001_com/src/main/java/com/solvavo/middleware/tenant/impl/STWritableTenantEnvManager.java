package com.solvavo.middleware.tenant.impl;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.controller.CacheUpdateHandler;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.service.EnvironmentService;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class STWritableTenantEnvManager extends AbstractWritableTenantEnvManager<AppCache, STReadableTenantEnvManager> {

    /**
     * Keyed by environment id and holds at most one entry after each load. It is shared with the
     * readable manager; each load replaces it whole, so readers never see it empty or half filled.
     */
    private volatile Map<String, TenantBean<AppCache>> tenantCache = new HashMap<>();

    public STWritableTenantEnvManager(EnvironmentService dbService) {
        super(dbService, new STReadableTenantEnvManager());
        // The readable manager gets the same map instance, and each load hands it the new one.
        getReadableTenantEnvManager().setCache(tenantCache);
    }

    /* (non-Javadoc)
     * @see com.solvavo.middleware.tenant.impl.AbstractWritableTenantEnvManager#loadIntoCache(java.lang.String, com.solvavo.commons.vo.AppVersion, com.solvavo.middleware.controller.CacheUpdateHandler)
     */
    @Override
    public void loadIntoCache(String tenantIdentifier, AppVersion appVersion, CacheUpdateHandler tenantHandler)
            throws SQLException, TenantException {
        // The identifier argument is ignored and the only key is used. A bean must have been
        // loaded first.
        String envGuid = tenantCache.keySet().iterator().next();
        tenantHandler.updateCache(envGuid);
    }

    @Override
    public TenantBean<AppCache> loadTenantBean(String tenantIdentifier) throws TenantException {
        // Only the current environment remains, and the one before stays until it is built, so a
        // failed fetch keeps it. tenantIdentifier is not used.
        Map<String, String> envConfigProps = getEnvironmentService().getEnvironmentDetails();
        // A new KonyAppCache is made on every reload. The builder also installs it as the global
        // instance.
        TenantBean<AppCache> tenantBeanWithChangedEnv = new STTenantBeanBuilder<AppCache>().with(envConfigProps)
                .with(new KonyAppCache()).build();
        Map<String, TenantBean<AppCache>> loaded = new HashMap<>();
        loaded.put(envConfigProps.get(EnvironmentProperties.ENVIRONMENT_ID.name()), tenantBeanWithChangedEnv);
        tenantCache = loaded;
        getReadableTenantEnvManager().setCache(loaded);
        return tenantBeanWithChangedEnv;
    }

    /* (non-Javadoc)
     * @see com.solvavo.middleware.tenant.impl.AbstractWritableTenantEnvManager#initialize()
     */
    @Override
    public void initialize() throws TenantException {
        // Null is acceptable because loadTenantBean ignores the identifier.
        loadTenantBean(null);
    }

    @Override
    public void removeTenant(String tenantIdentifier) {
        //no op for ST 
    }
}
