/*
 * Reloads a single asset, by name, from the database into a tenant's modifiable app cache when an
 * update notification arrives. It replaces the publish template with a direct call to a
 * tenant-scoped cache update service, so no jar reload or adapter initialization follows.
 */
package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.service.TimerCacheUpdateService;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AssetUpdateObserver extends AbstractPublishObserver {

    public static final String ASSET_NAME = "assetName";
    private static final Logger LOGGER = LogManager.getLogger(AssetUpdateObserver.class);

    public AssetUpdateObserver(WritableTenantEnvManager<AppCache> tenantEnvManager) {
        super(tenantEnvManager);
    }

    /**
     * Runs only for tenants active on this node. Failures, including a cache that is not a
     * ModifiableAppCache, are logged with the tenant and notification ids and rethrown so the
     * notification is recorded as failed.
     */
    @Override
    public void processNotificationForTenant(TimerNotification timerNotification) throws Exception {
        try {
            LOGGER.debug("Processing notification for tenant {} for asset update with notification id {}.",
                    timerNotification.getTenantId(), timerNotification.getId());

            TimerCacheUpdateService timerCacheUpdateService = getTimerCacheUpdateService(timerNotification);
            String assetName = timerNotification.getNotificationDetail(ASSET_NAME, String.class);

            timerCacheUpdateService.loadAssetFromDatabaseByAssetName(assetName,
                    (ModifiableAppCache) getAppCacheFromTenantManager(timerNotification));

            LOGGER.debug("Processed notification for tenant {} for asset update with notification id {}.",
                    timerNotification.getTenantId(), timerNotification.getId());

        } catch (Exception e) {
            LOGGER.error("Error occurred while loading assets for tenant {}  with notification id {}.",
                    timerNotification.getTenantId(), timerNotification.getId(), e);
            throw e;
        }
    }

    /**
     * Never invoked, because the overridden processNotificationForTenant bypasses the template.
     */
    @Override
    protected void execute(TimerCacheUpdateService timerCacheUpdateService, TimerNotification timerNotification) throws Exception {
        // No implementation
    }
}
