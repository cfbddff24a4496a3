/*
 * Reacts to a publish timer notification by asking the cache update service to load the
 * notification's services into the cache. It also passes the updated date of the notification
 * handled before this one. That timestamp is the observer's only state. It starts from the
 * constructor argument and is replaced after each load that returns normally.
 */
package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.TimerCacheUpdateService;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;

import java.sql.Timestamp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PublishNotificationObserver extends AbstractPublishObserver {

    /**
     * Updated date of the last notification whose load finished; the next execute passes it to
     * loadServices.
     */
    private Timestamp lastNotificationTime;
    private static final Logger LOGGER = LogManager.getLogger(PublishNotificationObserver.class);

    public PublishNotificationObserver(WritableTenantEnvManager<AppCache> tenantEnvManager,
            Timestamp lastNoitificationTime) {
        super(tenantEnvManager);
        this.lastNotificationTime = lastNoitificationTime;
    }

    @Override
    protected void execute(TimerCacheUpdateService cacheUpdateSrvc, TimerNotification notification) throws Exception {
        LOGGER.debug("Initiating services load into cache for services in process {}",
                notification.getNotificationDetails());
        cacheUpdateSrvc.loadServices(notification, lastNotificationTime);
        // Reached only when loadServices returns normally, so a thrown exception keeps the old
        // timestamp for the next notification.
        lastNotificationTime = notification.getUpdatedDate();
    }

}
