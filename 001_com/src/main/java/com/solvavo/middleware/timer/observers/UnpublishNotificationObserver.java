/*
 * Reacts to an unpublish timer notification by asking the cache update service to delete the
 * notification's services from the cache. The tenant passed is the notification's own. No state is
 * kept between calls, so each notification is handled on its own.
 */
package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.TimerCacheUpdateService;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnpublishNotificationObserver extends AbstractPublishObserver {

    private static final Logger LOGGER = LogManager.getLogger(UnpublishNotificationObserver.class);

    public UnpublishNotificationObserver(WritableTenantEnvManager<AppCache> tenantEnvManager) {
        super(tenantEnvManager);
    }

    @Override
    protected void execute(TimerCacheUpdateService cacheUpdateSrvc, TimerNotification notification) throws Exception {
        LOGGER.debug("Initiating services delete from cache for services in process {}",
                notification.getNotificationDetails());
        // The tenant comes from the notification itself rather than from the tenant manager given
        // to the constructor.
        cacheUpdateSrvc.deleteServices(notification, notification.getTenantId());
    }

}
