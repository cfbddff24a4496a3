/*
 * Declares the side of tenant management that changes which tenants are in memory, and hands out
 * the read-only view of the same tenants. The multi-tenant timer holds only this writable manager
 * and reaches tenant beans through that view.
 */
package com.solvavo.middleware.tenant;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.controller.CacheUpdateHandler;
import com.solvavo.middleware.registry.Cacheable;

import java.sql.SQLException;

/**
 * Loads and removes the tenants of this server.
 *
 * @param <T> the app cache type
 */
public interface WritableTenantEnvManager<T extends Cacheable> {

    ReadableTenantEnvManager<T> getReadableTenantEnvManager();

    void initialize() throws TenantException;

    TenantBean<T> loadTenantBean(String tenantIdentifier) throws TenantException;

    void loadIntoCache(String tenantIdentifier, AppVersion appVersion, CacheUpdateHandler handler)
            throws TenantException, SQLException;

    void removeTenant(String tenantIdentifier);
}
