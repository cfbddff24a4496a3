/*
 * Holds one tenant's app cache, configuration and workflow metadata manager, and derives account,
 * logout and gateway settings from the tenant's environment properties. Account URLs are resolved
 * by passing the raw property to the current Environment. Gateway configs are built from the
 * parameter map that getGatewayConfigParams assembles. Equality, hashing and toString use only the
 * tenant identifier, compared without regard to case, so two beans for the same tenant with
 * different caches are equal.
 */
package com.solvavo.middleware.tenant.impl;

import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.GatewayHelper;
import com.wellato.middleware.email.engine.impl.ServerToServerCommunicationImpl;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.util.EqualsHelper;
import com.wellato.workflow.metadata.WorkflowMetadataManager;
import com.wellato.workflow.metadata.WorkflowMetadataManagerImpl;
import com.solvavo.middleware.classloader.resources.ConfigurationProperties;
import com.solvavo.middleware.emailengine.ServerToServerCommunication;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.Cacheable;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.IdentityUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This has the Tenant level cache
 * 
 * @param <T>
 *            Tenant level AppCache object
 * @see AppCache
 * @see Cacheable
 */
public class TenantBeanImpl<T extends Cacheable> implements TenantBean<T> {

    private static final Logger LOGGER = LogManager.getLogger(TenantBeanImpl.class);

    /**
     * Used when GATEWAY_CACHE_CAPACITY is missing or not an integer; for example, an absent
     * property and the text "abc" both give 2000.
     */
    private final static int GATEWAY_CACHE_CAPACITY_DEFAULT_VALUE = 2000;

    private final T appCache;
    private final WorkflowMetadataManager workflowMetadataManager;
    private final TenantConfigBean tenantConfigBean;
    /**
     * Created per bean, so each bean gets its own instance, including one made by clone.
     */
    private final ConfigurationProperties configProperties = new ConfigurationProperties();

    public TenantBeanImpl(TenantConfigBean tenantConfigBean, T appCache) {
        this(tenantConfigBean, appCache, new WorkflowMetadataManagerImpl());
    }

    public TenantBeanImpl(TenantConfigBean tenantConfigBean, T appCache,
            WorkflowMetadataManager workflowMetadataManager) {
        this.workflowMetadataManager = workflowMetadataManager;
        this.appCache = appCache;
        this.tenantConfigBean = tenantConfigBean;
    }

    @Override
    public T getAppCache() {
        return appCache;
    }

    @Override
    public String getSchemaName() {
        return tenantConfigBean.getSchemaName();
    }

    @Override
    public String getEnvProperty(String propertyName) {
        return tenantConfigBean.getEnvProperty(propertyName);
    }

    public String getAccountsBaseUrl() {
        // The raw API base URL property is handed to the current Environment, which turns it into
        // the accounts base URL; getLogoutUrl starts from the same property.
        String accountsBaseUrl = tenantConfigBean.getEnvProperty(EnvironmentProperties.KONY_ACCOUNT_API_BASE_URL.name());
        return EnvironmentFactory.getEnvironment().getAccountsBaseUrl(accountsBaseUrl);
    }

    public String getAccountsLoginURL() {
        String accountsAuthUrl = tenantConfigBean.getEnvProperty(EnvironmentProperties.ACCOUNTS_AUTH_URL.name());
        return EnvironmentFactory.getEnvironment().getAccountsLoginURL(accountsAuthUrl);
    }

    @Override
    public String getTenantId() {
        return tenantConfigBean.getEnvProperty(EnvironmentProperties.TENANT_ID.name());
    }

    public TenantConfigBean getTenantConfigBean() {
        return tenantConfigBean;
    }

    @Override
    public String getTenantIdentifier() {
        return tenantConfigBean.getTenantIdentifier();
    }

    public String getAccountsOauthUrl() {
        String accountsBaseUrl = tenantConfigBean.getEnvProperty(EnvironmentProperties.KONY_ACCOUNT_UI_BASE_URL.name());
        return EnvironmentFactory.getEnvironment().getAccountsOauthUrl(accountsBaseUrl);
    }

    public String getLogoutUrl() {
        String accountsBaseUrl = tenantConfigBean.getEnvProperty(EnvironmentProperties.KONY_ACCOUNT_API_BASE_URL.name());
        return EnvironmentFactory.getEnvironment().getLogoutUrl(accountsBaseUrl);
    }

    /**
     * Builds a gateway config without a CacheDirector. A GatewayException is logged and yields
     * null.
     */
    public GatewayConfig getGatewayConfig(String authToken, String requestUrl) {
        GatewayConfig gatewayConfig = null;
        try {
            Map<String, String> configParams = getGatewayConfigParams();
            String tenantId = getTenantId();
            LOGGER.info("TenantId : {}", tenantId);
            Environment env = EnvironmentFactory.getEnvironment();
            gatewayConfig = GatewayHelper.createGatewayConfig(env.getEnvConfigBean().getServiceType(),
                    tenantId, configParams);
        } catch (GatewayException e) {
            LOGGER.error("gateway exception occurred while creating GatewayConfig", e);
        }
        return gatewayConfig;
    }

    @Override
    public Map<String, String> getGatewayConfigParams() {
        // HashMap accepts null values, so a property that getEnvProperty returns as null is still
        // put under its key.
        Map<String, String> configParams = new HashMap<>();
        configParams.put("ACCOUNT_ID_KEY",
                tenantConfigBean.getEnvProperty(EnvironmentProperties.KONY_ACCOUNT_ID.name()));
        configParams.put("ACCOUNT_GUID_KEY",
                tenantConfigBean.getEnvProperty(EnvironmentProperties.KONY_ACCOUNT_GUID.name()));
        configParams.put("ENV_GUID_KEY",
                tenantConfigBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name()));

        String accountsAuthUrl = tenantConfigBean.getEnvProperty(EnvironmentProperties.ACCOUNTS_AUTH_URL.name());
        configParams.put("ACCOUNTS_AUTH_URL", accountsAuthUrl);

        String trustAuthUrl = tenantConfigBean.getEnvProperty(EnvironmentProperties.TRUST_AUTH_URL.name());
        configParams.put("TRUST_AUTH_URL", trustAuthUrl);

        configParams.put("IDENTITY_SESSION_TOKEN_CACHE_DURATION_MINS", tenantConfigBean.getEnvProperty(
                EnvironmentProperties.KONY_SERVER_IDENTITY_SESSION_TOKEN_CACHE_DURATION_MIN.name()));

        configParams.put("X-Kony-Service-To-Identity-Auth",
                tenantConfigBean.getEnvProperty(EnvironmentProperties.KONY_SERVER_TO_IDENTITY_AUTH_HEADER.name()));

        configParams.put("CONSUMER_KEY", tenantConfigBean.getEnvProperty("consumer_key"));
        configParams.put("CONSUMER_SECRET", tenantConfigBean.getEnvProperty("consumer_secret"));
        
        // A positive capacity is passed on as is, and zero or a negative value becomes "-1". For
        // example, "500" gives "500", "0" gives "-1", and a missing value gives "2000" through the
        // default.
        int cacheCapacityInt = getGatewayCacheCapacity();
        if (cacheCapacityInt > 0) {
            configParams.put("CACHE_CAPACITY", String.valueOf(cacheCapacityInt));
        } else {
            configParams.put("CACHE_CAPACITY", "-1");
        }

        LOGGER.info("Gateway version : {}", IdentityUtils.getGatewayVersion());
        // Logs the value before it is normalised, so a capacity of 0 shows here as 0 while the map
        // holds -1.
        LOGGER.info("GATEWAY_CACHE_CAPACITY : {}", cacheCapacityInt);
        LOGGER.info("ACCOUNTS_AUTH_URL : {}", accountsAuthUrl);
        LOGGER.info("TRUST_AUTH_URL : {}", trustAuthUrl);

        return configParams;
    }

    public int getGatewayCacheCapacity() {
        String cacheCapacity = tenantConfigBean.getEnvProperty(EnvironmentProperties.GATEWAY_CACHE_CAPACITY.name());
        // NumberUtils.toInt returns the default for null or unparseable text instead of throwing,
        // and negative numbers pass through unchanged.
        return NumberUtils.toInt(cacheCapacity, GATEWAY_CACHE_CAPACITY_DEFAULT_VALUE);
    }

    @Override
    public ConfigurationProperties getConfigurationProperties() {
        return configProperties;
    }

    @Override
    public boolean equals(Object obj) {
        // A non-null verdict from the helper decides the result. Otherwise obj is cast and only
        // the tenant identifiers are compared, ignoring case, so "EnvA" equals "enva".
        Boolean preCheck = EqualsHelper.preCheckEquals(this, obj);
        if (preCheck != null) {
            return preCheck.booleanValue();
        }
        TenantBeanImpl<?> other = (TenantBeanImpl<?>) obj;
        return tenantConfigBean.getTenantIdentifier().equalsIgnoreCase(other.tenantConfigBean.getTenantIdentifier());
    }

    @Override
    public int hashCode() {
        // Lower case, so identifiers that equals finds equal hash alike.
        return tenantConfigBean.getTenantIdentifier().toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return tenantConfigBean.getTenantIdentifier();
    }
    
    /**
     * Clones the tenant bean with a new AppCache object
     * 
     * @param appCacheParam
     *            AppCache
     * @return cloned TenantBeanImpl
     */
    TenantBean<T> clone(T appCacheParam) {
        // Only tenantConfigBean is shared with the original. The two-argument constructor gives
        // the clone a new WorkflowMetadataManagerImpl, and the field initializer gives it a new
        // ConfigurationProperties.
        return new TenantBeanImpl<>(tenantConfigBean, appCacheParam);
    }

    @Override
    public GatewayConfig getGatewayConfig(CacheDirector cacheDirector) {
        GatewayConfig gatewayConfig = null;
        try {
            Map<String, String> configParams = getGatewayConfigParams();
            String tenantId = getTenantId();
            LOGGER.info("TenantId : {}", tenantId);
            Environment env = EnvironmentFactory.getEnvironment();
            gatewayConfig = GatewayHelper.createGatewayConfig(env.getEnvConfigBean().getServiceType(),
                    tenantId, configParams, cacheDirector);
        } catch (GatewayException e) {
            LOGGER.error("gateway exception occurred while creating GatewayConfig", e);
        }
        return gatewayConfig;
    }

    @Override
    public WorkflowMetadataManager getWorkflowMetadataManager() {
        // Returns the instance given at construction, so every caller of this bean shares it.
        return workflowMetadataManager;
    }

    @Override
    public ServerToServerCommunication getServerToServerCommunication() {
        // Creates a new communication object on each call, bound to this bean.
        return new ServerToServerCommunicationImpl(this);
    }
}
