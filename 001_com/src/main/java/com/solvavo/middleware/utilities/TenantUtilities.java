package com.solvavo.middleware.utilities;

import com.solvavo.middleware.common.TenantEnvManagerFactory;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

/**
 * Tenant helpers. This server runs a single tenant unless the setting MULTI_TENANT is true.
 */
public final class TenantUtilities {

    private static final String CONFIG_QUERY = "SELECT prop_key, prop_value FROM server_config";

    private TenantUtilities() {
    }

    /** @return whether the server runs many tenants */
    public static boolean isMultiTenant() {
        return Boolean.parseBoolean(ConfigUtility.getProperty("MULTI_TENANT"));
    }

    /** Reads the server config rows of the admin database again into the settings. */
    public static void reloadConfiguration() throws SQLException {
        DataSource dataSource = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource();
        Map<String, String> settings = new HashMap<>();
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement(CONFIG_QUERY);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                settings.put(rs.getString(1), rs.getString(2) == null ? "" : rs.getString(2));
            }
        }
        ConfigUtility.setDatabaseConfiguration(settings);
    }

    /** @return the tenant the request belongs to */
    public static String getTenantIdentifierFromDCReq(DataControllerRequest request) {
        return (String) request.getAttribute("tenantIdentifier");
    }

    /** @return the tenant of the request, the server's only one when it names none */
    public static TenantBean<AppCache> getTenantBeanFromDCRequest(DataControllerRequest request)
            throws AppRegistryException {
        try {
            ReadableTenantEnvManager<AppCache> manager = TenantEnvManagerFactory.getTenantManager()
                    .getReadableTenantEnvManager();
            String tenant = getTenantIdentifierFromDCReq(request);
            return manager.getTenantBean(tenant != null ? tenant : manager.getTenantIdentifierFromServerName(null));
        } catch (TenantException e) {
            throw new AppRegistryException("No tenant for the request", e);
        }
    }

    /** @return the key of the value in the shared cache: this server's single tenant uses the key as it is */
    public static String updateAndGetMemCacheKeyWithTenantIdentifier(String key) {
        return key;
    }

    /** @return the tenant of the request, by the server name it was sent to; an unknown tenant throws unchecked */
    public static TenantBean<AppCache> getTenantBeanFromRequest(HttpServletRequest request) {
        try {
            ReadableTenantEnvManager<AppCache> manager = TenantEnvManagerFactory.getTenantManager()
                    .getReadableTenantEnvManager();
            return manager.getTenantBean(manager.getTenantIdentifierFromServerName(request.getServerName()));
        } catch (TenantException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** @return the app cache of the request's tenant */
    public static AppCache getAppCacheFromRequest(HttpServletRequest request) {
        return getTenantBeanFromRequest(request).getAppCache();
    }
}
