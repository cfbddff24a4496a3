/*
 * Serves one tenant schema for the timer cache update base class. It supplies the schema name and
 * refreshes a caller-given properties object from that schema's config_param table, but it has no
 * app cache of its own.
 */
package com.solvavo.middleware.service;

import com.solvavo.middleware.classloader.resources.ConfigurationProperties;
import com.solvavo.middleware.registry.AppCache;

import java.sql.Timestamp;

/**
 * Updates the configurable properties of one tenant schema of a multi-tenant server.
 */
public class MultiTimerCacheUpdateService extends AbstractTimerCacheUpdateService {

    private final String schemaName;
    private final ConfigurationProperties properties;

    /** Updates the given properties from the schema. */
    public MultiTimerCacheUpdateService(String schemaName, ConfigurationProperties properties) {
        this.schemaName = schemaName;
        this.properties = properties;
    }

    @Override
    protected AppCache getAppCache() {
        // Any inherited step that asks for the app cache throws this exception.
        throw new UnsupportedOperationException("A multi-tenant app cache loads its apps on demand");
    }

    @Override
    protected String getSchemaName() {
        return schemaName;
    }

    @Override
    public void reloadUpdatedConfigServiceParams(Timestamp lastLoaded) throws Exception {
        // lastLoaded is ignored and the whole table is read again: schema t1 reads
        // t1.config_param.
        reloadConfigParams(schemaName + ".config_param", properties);
    }
}
