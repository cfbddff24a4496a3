/*
 * Fluent base for tenant bean builders. The overloaded with methods return this so calls can be
 * chained, and they collect an environment config map, an app cache and an optional existing
 * tenant bean for a subclass's build. The package-private helpers read and write that map
 * directly.
 */
package com.solvavo.middleware.tenant.impl;

import com.solvavo.middleware.registry.Cacheable;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantBeanBuilder;

import java.util.Map;

/**
 * Abstract class for all tenant bean builders which contains the application cache and environment properties passed
 * to the builder.
 */
public abstract class AbstractTenantBeanBuilder<T extends Cacheable> implements TenantBeanBuilder<T> {
    /**
     * Held by reference, not copied, so addEnvironmentConfig writes into the caller's map; it must
     * be non-null and mutable before the helpers run.
     */
    private Map<String, String> envConfigProps;
    private T appCache;
    private TenantBean<T> tenantBean;

    public TenantBeanBuilder<T> with(final Map<String, String> envConfigProperties) {
        this.envConfigProps = envConfigProperties;
        return this;
    }

    @Override
    public TenantBeanBuilder<T> with(final T konyAppCache) {
        this.appCache =konyAppCache;
        return this;
    }

    public TenantBeanBuilder<T> with(TenantBean<T> tenantBeanInput) {
        this.tenantBean = tenantBeanInput;
        return this;
    }

    public T getAppCache() {
        return this.appCache;
    }

    public TenantBean<T> getTenantBean() {
        return tenantBean;
    }

    /**
     * Requires the stored bean to be a TenantBeanImpl. The copy is bound to this builder's current
     * app cache, which stays null if with(T) was never called.
     */
    public TenantBean<T> cloneTenantBean() {
        TenantBeanImpl<T> actualTenantBean = (TenantBeanImpl<T>) this.getTenantBean();
        return actualTenantBean.clone(getAppCache());
    }

    Map<String, String> getEnvironmentConfigProperties() {
        return this.envConfigProps;
    }

    void addEnvironmentConfig(String key, String value){
        this.envConfigProps.put(key, value);
    }

    String getEnvironmentConfigWithSpecificKey(String key) {
        return this.envConfigProps.get(key);
    }
}
