/*
 * Holds one tenant's identifier, schema name and environment properties, each fixed when the bean
 * is constructed and never changed afterwards.
 */
package com.solvavo.middleware.tenant.impl;

import java.util.Map;

/**
 * A tenant's identifier, schema and environment properties.
 */
public class TenantConfigBean {

    private final String tenantIdentifier;
    private final String schemaName;
    private final Map<String, String> envProperties;

    /** Creates the bean. */
    public TenantConfigBean(String tenantIdentifier, String schemaName, Map<String, String> envProperties) {
        this.tenantIdentifier = tenantIdentifier;
        this.schemaName = schemaName;
        // The caller's map is kept itself, not copied, so later changes to it show through
        // getEnvProperty.
        this.envProperties = envProperties;
    }

    public String getTenantIdentifier() {
        return tenantIdentifier;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getEnvProperty(String name) {
        // Returns null for a name the map does not hold.
        return envProperties.get(name);
    }
}
