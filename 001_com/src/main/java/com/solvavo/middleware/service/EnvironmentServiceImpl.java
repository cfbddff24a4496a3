/*
 * Reads environment details and app metadata from the admin data source. Both detail lookups load
 * their rows through readDetails, which copies every prop_key/prop_value row of one table into a
 * map. They get their connection from dataSource, which throws an SQLException when no admin data
 * source is set. The public methods turn any SQLException into a TenantException carrying
 * TENANT_SQL_ERROR and the SQL message. The per-tenant lookup first finds the tenant's schema in
 * the tenant table, then reads the environment_details table qualified by that schema. App
 * metadata comes from the application info DAO rather than from plain SQL.
 */
package com.solvavo.middleware.service;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.ApplicationInfo;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.impl.MultiTenantAppCache;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.middleware.dbcommons.dao.ApplicationInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Reads the environment details and apps of the admin database. A tenant of a multi-tenant
 * server is a row of the table {@code tenant} naming its schema.
 */
public class EnvironmentServiceImpl implements EnvironmentService {

    @Override
    public Map<String, String> getEnvironmentDetails() throws TenantException {
        try {
            // The unqualified table name is resolved in the admin connection's default schema.
            return readDetails("environment_details");
        } catch (SQLException e) {
            throw new TenantException(Opstatus.TENANT_SQL_ERROR, new Object[] { e.getMessage() });
        }
    }

    @Override
    public Map<String, String> getEnvironmentDetails(String tenantIdentifier) throws TenantException {
        Map<String, String> details = new HashMap<>();
        try (Connection con = dataSource().getConnection();
                PreparedStatement ps = con.prepareStatement(
                        "SELECT schema_name FROM tenant WHERE tenant_identifier = ?")) {
            ps.setString(1, tenantIdentifier);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching tenant row is read; with no row the map stays empty,
                // which callers see as an unknown tenant.
                if (rs.next()) {
                    details.putAll(readDetails(rs.getString(1) + ".environment_details"));
                    // These two keys are put after putAll, so they replace any same-named rows of
                    // the schema's table: schema t1 always gives schema_name=t1.
                    details.put("tenant_identifier", tenantIdentifier);
                    details.put("schema_name", rs.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new TenantException(Opstatus.TENANT_SQL_ERROR, new Object[] { e.getMessage() });
        }
        return details;
    }

    @Override
    public ApplicationMetadata fetchAppMetadataFromDatabase(AppVersion appVersion, String schemaName, String envGuid,
            MultiTenantAppCache appCache) throws Exception {
        // Returns the first app info for the app id, schema and environment whose version equals
        // the requested one, or null when none does.
        for (ApplicationInfo info : DAOFactory.getDAO(ApplicationInfoDAO.class)
                .getAppInfoList(appVersion.getAppId(), schemaName, envGuid)) {
            if (info.getAppVersion().equals(appVersion)) {
                return ApplicationHelper.buildAppMetadataFromAppInfo(info, appVersion, appCache, appVersion.getAppId());
            }
        }
        return null;
    }

    private static Map<String, String> readDetails(String table) throws SQLException {
        Map<String, String> details = new HashMap<>();
        try (Connection con = dataSource().getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT prop_key, prop_value FROM " + table);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // When a prop_key repeats, the value of the last row read is kept.
                details.put(rs.getString(1), rs.getString(2));
            }
        }
        return details;
    }

    private static DataSource dataSource() throws SQLException {
        DataSource dataSource = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource();
        // Turns a missing admin data source into an SQLException, which the public methods then
        // wrap.
        if (dataSource == null) {
            throw new SQLException("No admin database is configured");
        }
        return dataSource;
    }
}
