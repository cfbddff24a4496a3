package com.solvavo.middleware.tenant;

import com.solvavo.middleware.registry.Cacheable;

/**
 * Builds a tenant bean.
 *
 * @param <T> the app cache type
 */
public interface TenantBeanBuilder<T extends Cacheable> {

    /** Sets the app cache of the bean. */
    TenantBeanBuilder<T> with(T appCache);

    /** @return the bean */
    TenantBean<T> build() throws TenantException;
}
