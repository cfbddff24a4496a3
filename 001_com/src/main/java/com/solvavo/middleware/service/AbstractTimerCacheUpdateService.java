/*
 * Keeps an app cache in step with one schema of the admin database, with the schema and the cache
 * chosen by subclasses. A full load builds metadata for every app row the DAO lists for the
 * schema. A timer notification carrying appId and version reloads or removes that one app version.
 * Assets are read from the schema's asset table and handed to the manager for their type.
 * Config-parameter tables can be read into configuration properties. The cache from getAppCache
 * must be a ModifiableAppCache, because the full load, the notified load and the delete all cast
 * to it.
 */
package com.solvavo.middleware.service;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.asset.AssetType;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.ApplicationInfo;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.utilities.TenantUtilities;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.ApplicationInfoDAO;
import com.wellato.middleware.dbcommons.entity.TimerNotification;

import com.solvavo.middleware.classloader.resources.ConfigurationProperties;
import com.solvavo.middleware.classloader.resources.ConfigurationPropertiesManager;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads apps of one schema of the admin database into an app cache.
 */
public abstract class AbstractTimerCacheUpdateService implements TimerCacheUpdateService {

    private static final Logger LOGGER = LogManager.getLogger(AbstractTimerCacheUpdateService.class);

    /** @return the app cache to update */
    protected abstract AppCache getAppCache() throws Exception;

    /** @return the schema of the tenant's apps, blank for the default one */
    protected abstract String getSchemaName() throws Exception;

    @Override
    public void loadAllServices() throws Exception {
        // Cast once and reused, so each listed app is built into this cache under its own
        // application id.
        ModifiableAppCache appCache = (ModifiableAppCache) getAppCache();
        for (ApplicationInfo info : DAOFactory.getDAO(ApplicationInfoDAO.class).getAppInfoList(null, getSchemaName(),
                null)) {
            ApplicationHelper.buildAppMetadataFromAppInfo(info, info.getAppVersion(), appCache,
                    info.getApplicationId());
            LOGGER.info("Loaded app {} into the app cache", info.getAppVersion());
        }
    }

    @Override
    public Timestamp loadAllAppConfigFromDatabase(Timestamp lastLoaded) throws Exception {
        // Only the tenant configuration is reloaded, and the given timestamp is returned
        // unchanged.
        TenantUtilities.reloadConfiguration();
        return lastLoaded;
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    @Override
    public void reloadJars() throws SQLException, IOException, MiddlewareException {
    }

    @Override
    public void loadServices(TimerNotification notification, Timestamp lastNotificationTime) throws Exception {
        AppVersion appVersion = getAppVersion(notification);
        // Lists the notified app's rows in the schema and builds only the first one whose version
        // equals the notified one.
        for (ApplicationInfo info : DAOFactory.getDAO(ApplicationInfoDAO.class)
                .getAppInfoList(appVersion.getAppId(), getSchemaName(), null)) {
            if (info.getAppVersion().equals(appVersion)) {
                ApplicationHelper.buildAppMetadataFromAppInfo(info, appVersion, (ModifiableAppCache) getAppCache(),
                        appVersion.getAppId());
                // Returning here skips the not-published error below.
                return;
            }
        }
        // Reached when no listed row has the notified version. For example, an app published only
        // at 1.0 but notified for 2.0 ends up here.
        throw new IllegalStateException("App " + appVersion + " is not published");
    }

    @Override
    public void deleteServices(TimerNotification notification, String tenantId) throws Exception {
        AppVersion appVersion = getAppVersion(notification);
        ModifiableAppCache appCache = (ModifiableAppCache) getAppCache();
        // Both the app entry and its processor metadata are removed for the same version.
        appCache.remove(appVersion);
        appCache.removeProcessorMetadata(appVersion);
    }

    /** Reads the asset's row of the schema's {@code asset} table. */
    @Override
    public void loadAssetFromDatabaseByAssetName(String assetName, ModifiableAppCache appCache) throws Exception {
        // A blank schema means the default one, so the table is named plainly as asset; otherwise
        // it is named as schema.asset.
        String schema = getSchemaName();
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT app_id, version, content FROM "
                        + (StringUtils.isBlank(schema) ? "" : schema + ".") + "asset WHERE asset_name = ?")) {
            ps.setString(1, assetName);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is used, and no row at all throws.
                if (!rs.next()) {
                    throw new IllegalStateException("Asset " + assetName + " is not in the database");
                }
                // The manager is picked by asset name and gets the row's app id, version and raw
                // content bytes.
                AssetType.getAssetManager(assetName).loadAsset(assetName,
                        new AppVersion(rs.getString(1), rs.getString(2)), rs.getBytes(3), appCache);
                LOGGER.info("Loaded asset {} into the app cache", assetName);
            }
        }
    }

    /** Reads the rows of the config_param table (kind server or client) into the properties. */
    protected static void reloadConfigParams(String table, ConfigurationProperties properties) throws SQLException {
        // Rows are split by kind. Only the exact kind "client" goes to the client map, and any
        // other kind, null included, goes to server. A later row with the same name replaces an
        // earlier one.
        Map<String, String> server = new HashMap<>();
        Map<String, String> client = new HashMap<>();
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT name, value, kind FROM " + table);
                ResultSet rs = ps.executeQuery()) {
            // The maps are filled while the result set is open, and the update below runs after
            // the connection is closed.
            while (rs.next()) {
                ("client".equals(rs.getString(3)) ? client : server).put(rs.getString(1), rs.getString(2));
            }
        }
        // Each map is passed with a copy of its key set as the list of changed names.
        ConfigurationPropertiesManager.analyzeDbChangesAndUpdateConfigBean(properties, server,
                new ArrayList<>(server.keySet()), client, new ArrayList<>(client.keySet()));
    }

    private static AppVersion getAppVersion(TimerNotification notification) {
        // The notification must carry appId and version details, which together form the version
        // key used for loading and deleting.
        return new AppVersion(notification.getNotificationDetail("appId", String.class),
                notification.getNotificationDetail("version", String.class));
    }
}
