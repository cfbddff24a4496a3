/*
 * Removes one asset from a tenant's in-memory app cache when a delete notification arrives. It
 * reads the asset name, type, app id and version from the notification details, picks an
 * AssetManager by asset name and asks it to clear that asset for the given app version. It
 * overrides the publish template, so no jar reload or adapter initialization follows a delete.
 */
package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.asset.AssetManager;
import com.solvavo.middleware.asset.AssetType;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.service.TimerCacheUpdateService;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AssetDeleteObserver extends AbstractPublishObserver {
    /**
     * Detail keys read from the notification; the asset name key is taken from
     * AssetUpdateObserver.
     */
    public static final String APP_ID = "appId";
    public static final String APP_VERSION = "version";
    public static final String ASSET_TYPE = "assetType";

    private static final Logger LOGGER = LogManager.getLogger(AssetDeleteObserver.class);
    
    
    public AssetDeleteObserver(WritableTenantEnvManager<AppCache> tenantEnvManager) {
        super(tenantEnvManager);
    }

    /**
     * Still gated by the active-tenant check in ActiveTenantProcessor. The cache must be a
     * ModifiableAppCache; a ClassCastException or a failing clear is logged with tenant and
     * notification id and rethrown, so the notification is marked failed.
     */
    @Override
    public void processNotificationForTenant(TimerNotification timerNotification) throws Exception {
        try {
            LOGGER.debug("Processing notification for tenant {} for asset delete with notification id {}.",
                    timerNotification.getTenantId(), timerNotification.getId());
            ModifiableAppCache konyAppCache = (ModifiableAppCache) getAppCacheFromTenantManager(timerNotification);

            String assetName = timerNotification.getNotificationDetail(AssetUpdateObserver.ASSET_NAME, String.class);
            String assetType = timerNotification.getNotificationDetail(ASSET_TYPE, String.class);
            String appId = timerNotification.getNotificationDetail(APP_ID, String.class);
            String appVersion = timerNotification.getNotificationDetail(APP_VERSION, String.class);
            AppVersion registryAppVersion = new AppVersion(appId, appVersion);

            // The manager is chosen from assetName, not assetType; assetType is only passed on to
            // clearAssetWithName.
            AssetManager assetManager = AssetType.getAssetManager(assetName);
            assetManager.clearAssetWithName(konyAppCache, registryAppVersion, assetType, assetName);
            LOGGER.debug("Processed notification for tenant {} for asset delete with notification id {}.",
                    timerNotification.getTenantId(), timerNotification.getId());
        } catch (Exception e) {
            LOGGER.error("Error occurred while clearing assets for tenant {} with notification id {}.",
                    timerNotification.getTenantId(), timerNotification.getId(), e);
            throw e;
        }
    }

    /**
     * Left empty: processNotificationForTenant is overridden, so the template never calls this.
     */
    @Override
    protected void execute(TimerCacheUpdateService timerCacheUpdateService, TimerNotification timerNotification)
            throws Exception {
    }
}
