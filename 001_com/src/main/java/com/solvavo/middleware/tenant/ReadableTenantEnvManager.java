package com.solvavo.middleware.tenant;

import com.solvavo.middleware.registry.Cacheable;
import com.wellato.mobilefabric.cache.director.CacheDirector;

import java.util.Set;

/**
 * Looks up the tenants of this server.
 *
 * @param <T> the app cache type
 */
public interface ReadableTenantEnvManager<T extends Cacheable> {

    Set<String> getActiveTenants();

    TenantBean<T> getTenantBean(String tenantIdentifier) throws TenantException;

    String getTenantIdentifierFromServerName(String serverName);

    String getHealthCheck(CacheDirector cacheDirector);
}
