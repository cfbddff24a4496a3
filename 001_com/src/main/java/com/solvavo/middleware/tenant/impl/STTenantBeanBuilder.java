/*
 * Builds the single-tenant bean. It first installs the given app cache as the global KonyAppCache
 * instance, then either clones a tenant bean that was already supplied or creates a new one keyed
 * by the environment id from the environment configuration.
 */
package com.solvavo.middleware.tenant.impl;

import com.wellato.workflow.metadata.WorkflowMetadataManagerImpl;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.Cacheable;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.tenant.TenantBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class STTenantBeanBuilder<T extends Cacheable> extends AbstractTenantBeanBuilder<T> {

    private static final Logger LOGGER = LogManager.getLogger(STTenantBeanBuilder.class);

    @Override
    public TenantBean<T> build() {
        LOGGER.debug("Inside single tenant bean builder.");
        // Done before the branch, so both the clone path and the new-bean path publish this cache.
        KonyAppCache.setInstance(getAppCache());
        if (getTenantBean() != null) {
            LOGGER.debug("Cloning tenant bean for service test flow.");
            return cloneTenantBean();
        }
        String envGuid = getEnvironmentConfigWithSpecificKey(EnvironmentProperties.ENVIRONMENT_ID.name());
        return new TenantBeanImpl<>(new TenantConfigBean(envGuid, null, getEnvironmentConfigProperties()),
                getAppCache(), new WorkflowMetadataManagerImpl());

    }
}
