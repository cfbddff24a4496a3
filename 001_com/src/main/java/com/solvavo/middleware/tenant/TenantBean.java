/*
 * Declares what the middleware reads from one tenant: its app cache, typed by the manager's cache
 * type, plus its schema, settings and gateway and workflow services. The multi-tenant timer uses
 * the schema name and configuration properties of each active tenant to build its per-tick
 * property reload.
 */
package com.solvavo.middleware.tenant;

import com.solvavo.middleware.classloader.resources.ConfigurationProperties;
import com.solvavo.middleware.emailengine.ServerToServerCommunication;
import com.solvavo.middleware.registry.Cacheable;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.workflow.metadata.WorkflowMetadataManager;

import java.util.Map;

/**
 * A tenant: its configuration and its caches.
 *
 * @param <T> the app cache type
 */
public interface TenantBean<T extends Cacheable> {

    T getAppCache();

    String getSchemaName();

    String getEnvProperty(String propertyName);

    String getTenantId();

    String getTenantIdentifier();

    Map<String, String> getGatewayConfigParams();

    ConfigurationProperties getConfigurationProperties();

    /**
     * The caller supplies the cache director, so the bean itself holds none for this lookup.
     */
    GatewayConfig getGatewayConfig(CacheDirector cacheDirector);

    WorkflowMetadataManager getWorkflowMetadataManager();

    ServerToServerCommunication getServerToServerCommunication();
}
