package com.solvavo.middleware.service;

import com.solvavo.middleware.classloader.resources.ConfigurationProperties;
import com.solvavo.middleware.classloader.resources.ConfigurationPropertiesManager;
import com.solvavo.middleware.registry.AppCache;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
        throw new UnsupportedOperationException("A multi-tenant app cache loads its apps on demand");
    }

    @Override
    protected String getSchemaName() {
        return schemaName;
    }

    @Override
    public void reloadUpdatedConfigServiceParams(Timestamp lastLoaded) throws Exception {
        Map<String, String> server = new HashMap<>();
        Map<String, String> client = new HashMap<>();
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT name, value, kind FROM " + schemaName
                        + ".config_param");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                ("client".equals(rs.getString(3)) ? client : server).put(rs.getString(1), rs.getString(2));
            }
        }
        ConfigurationPropertiesManager.analyzeDbChangesAndUpdateConfigBean(properties, server,
                new ArrayList<>(server.keySet()), client, new ArrayList<>(client.keySet()));
    }
}
