package com.solvavo.middleware.service;

import com.solvavo.middleware.classloader.MiddlewareClassloaderFactory;
import com.solvavo.middleware.classloader.MiddlewareClassloaderManager;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.timer.TimerUtils;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Updates a tenant of this server (the single tenant when none is named) from the admin database.
 */
public class DbTimerCacheUpdateServiceImpl extends AbstractTimerCacheUpdateService {

    private final WritableTenantEnvManager<AppCache> tenantEnvManager;
    private final String tenantId;

    /** Updates the single tenant. */
    public DbTimerCacheUpdateServiceImpl(WritableTenantEnvManager<AppCache> tenantEnvManager) {
        this(tenantEnvManager, null);
    }

    /** Updates the named tenant. */
    public DbTimerCacheUpdateServiceImpl(WritableTenantEnvManager<AppCache> tenantEnvManager, String tenantId) {
        this.tenantEnvManager = tenantEnvManager;
        this.tenantId = tenantId;
    }

    private TenantBean<AppCache> getTenantBean() throws TenantException {
        String tenant = tenantId != null ? tenantId
                : tenantEnvManager.getReadableTenantEnvManager().getTenantIdentifierFromServerName(null);
        return tenantEnvManager.getReadableTenantEnvManager().getTenantBean(tenant);
    }

    @Override
    protected AppCache getAppCache() throws TenantException {
        return getTenantBean().getAppCache();
    }

    @Override
    protected String getSchemaName() throws TenantException {
        return getTenantBean().getSchemaName();
    }

    /**
     * Makes the class loader's jar folder hold the rows of {@code jar_module}, so a dropped jar is
     * gone too, and reloads it.
     */
    @Override
    public void reloadJars() throws SQLException, IOException, MiddlewareException {
        MiddlewareClassloaderManager manager = MiddlewareClassloaderFactory.getClassLoaderManager();
        manager.cleanDefaultJarsPath();
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT jar_name, content FROM jar_module");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                TimerUtils.copyBlobToFile(rs.getBlob(2), manager.getDefaultJarLocation() + "/", rs.getString(1));
            }
        }
        manager.refresh();
    }

    /** Reads the rows of {@code config_param} (kind server or client) into the tenant's properties. */
    @Override
    public void reloadUpdatedConfigServiceParams(Timestamp lastLoaded) throws Exception {
        reloadConfigParams("config_param", getTenantBean().getConfigurationProperties());
    }
}
