package com.solvavo.middleware.service;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.ApplicationInfo;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.utilities.TenantUtilities;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.ApplicationInfoDAO;
import com.wellato.middleware.dbcommons.entity.TimerNotification;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;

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
        TenantUtilities.reloadConfiguration();
        return lastLoaded;
    }

    @Override
    public void reloadJars() throws SQLException, IOException, MiddlewareException {
    }

    @Override
    public void loadServices(TimerNotification notification, Timestamp lastNotificationTime) throws Exception {
        AppVersion appVersion = getAppVersion(notification);
        for (ApplicationInfo info : DAOFactory.getDAO(ApplicationInfoDAO.class)
                .getAppInfoList(appVersion.getAppId(), getSchemaName(), null)) {
            if (info.getAppVersion().equals(appVersion)) {
                ApplicationHelper.buildAppMetadataFromAppInfo(info, appVersion, (ModifiableAppCache) getAppCache(),
                        appVersion.getAppId());
                return;
            }
        }
        throw new IllegalStateException("App " + appVersion + " is not published");
    }

    @Override
    public void deleteServices(TimerNotification notification, String tenantId) throws Exception {
        AppVersion appVersion = getAppVersion(notification);
        ModifiableAppCache appCache = (ModifiableAppCache) getAppCache();
        appCache.remove(appVersion);
        appCache.removeProcessorMetadata(appVersion);
    }

    private static AppVersion getAppVersion(TimerNotification notification) {
        return new AppVersion(notification.getNotificationDetail("appId", String.class),
                notification.getNotificationDetail("version", String.class));
    }
}
