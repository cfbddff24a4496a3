/*
 * Builds a TenantBean for a multi-tenant deployment. If an existing bean was supplied, build
 * returns a clone of it. Otherwise it checks the tenant identifier and the config map, fills a few
 * missing keys from ConfigUtility into that map, and wraps everything in a TenantBeanImpl. Finally
 * it loads the configuration properties through a timer cache update service.
 */
package com.solvavo.middleware.tenant.impl;

import com.wellato.workflow.metadata.LRUWorkflowMetadataManager;
import com.solvavo.middleware.classloader.resources.ConfigurationProperties;
import com.solvavo.middleware.common.TenantProperties;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.Cacheable;
import com.solvavo.middleware.service.MultiTimerCacheUpdateService;
import com.solvavo.middleware.service.TimerCacheUpdateService;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation class for <code>TenantBeanBuilder</code> that builds the <code>TenantBean</code> for
 * Multi Tenant type of deployment.
 */
public class MTTenantBeanBuilder<T extends Cacheable> extends AbstractTenantBeanBuilder<T> {

    private static final Logger LOGGER = LogManager.getLogger(MTTenantBeanBuilder.class);

    @Override
    public TenantBean<T> build() throws TenantException {
        LOGGER.debug("Inside multi tenant bean builder.");
        // The clone path returns early, so no validation or property filling happens for it.
        if (this.getTenantBean() != null) {
            LOGGER.debug("Cloning tenant bean for service test flow.");
            return this.cloneTenantBean();
        }
        final String tenantIdentifier = getEnvironmentConfigWithSpecificKey("tenant_identifier");
        final String schemaName = getEnvironmentConfigWithSpecificKey("schema_name");

        // Throws TENANT_NOT_EXIST for a blank identifier or an empty map; the size check only runs
        // once the identifier is non-blank.
        if (StringUtils.isBlank(tenantIdentifier) || getEnvironmentConfigProperties().size() <= 0) {
            throw new TenantException(Opstatus.TENANT_NOT_EXIST, new Object[]{tenantIdentifier});
        }

        // These run before TenantConfigBean is created so it receives the filled values. Keys that
        // already hold a non-blank value are left unchanged.
        fetchAndSetConfigProperty(EnvironmentProperties.KONY_SERVER_MAX_REQUEST_PER_MIN.name(), "60");
        fetchAndSetConfigProperty(EnvironmentProperties.KONY_SERVER_TO_IDENTITY_AUTH_HEADER.name(), null);
        fetchAndSetConfigProperty("consumer_key", null);
        fetchAndSetConfigProperty("consumer_secret", null);

        // schemaName is not validated and may be null here.
        final TenantBean<T> tenantBean = new TenantBeanImpl<>(
                new TenantConfigBean(tenantIdentifier, schemaName, getEnvironmentConfigProperties())
                , this.getAppCache(),
                new LRUWorkflowMetadataManager(TenantProperties.APP_WORKFLOW_LRU_CACHE_EVICTION_LIMIT.getFromConfig()));

        //Load configuration properties to cache.
        loadConfigurationProperties(schemaName, tenantBean.getConfigurationProperties());
        return tenantBean;
    }

    /**
     * Only blank keys are looked up. The result is written back only when non-blank, so a failed
     * lookup leaves the map as it was.
     */
    private void fetchAndSetConfigProperty(String key, String defaultValue) {
        if (StringUtils.isBlank(this.getEnvironmentConfigWithSpecificKey(key))) {
            String value = ConfigUtility.getProperty(key, defaultValue);
            // Only whether a value was found is logged; the value may be a secret.
            LOGGER.info("Value of key {} is {}", key, StringUtils.isNotBlank(value) ? "set" : "not set");
            if (StringUtils.isNotBlank(value)) {
                addEnvironmentConfig(key, value);
            }
        }
    }

    private void loadConfigurationProperties(final String schemaName, final ConfigurationProperties properties) throws TenantException {
        try {
            final TimerCacheUpdateService timerService = new MultiTimerCacheUpdateService(schemaName, properties);
            // new Timestamp(-1) is one millisecond before the Unix epoch, which is earlier than
            // any real update time.
            timerService.reloadUpdatedConfigServiceParams(new Timestamp(-1));
        } catch (Exception e) {
            LOGGER.error("Exception while loading configurable properties", e);
        }
    }
}
