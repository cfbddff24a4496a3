package com.solvavo.middleware.tenant.impl;

import com.solvavo.middleware.registry.Cacheable;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;

/**
 * Base of the readable tenant managers.
 *
 * @param <T> the app cache type
 */
public abstract class AbstractReadableTenantEnvManager<T extends Cacheable> implements ReadableTenantEnvManager<T> {
}
