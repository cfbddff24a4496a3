/*
 * Template for per-tenant publish handling: for a tenant active on this node it builds a
 * tenant-scoped cache update service, looks up the tenant's app cache, runs the subclass's execute
 * step, then reloads jars and re-initializes data adapters through TimerUtils. Subclasses can
 * override the lookup and reload hooks, or processNotificationForTenant itself, which skips the
 * whole sequence.
 */
package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.db.exceptions.DatabaseException;
import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.DbTimerCacheUpdateServiceImpl;
import com.solvavo.middleware.service.TimerCacheUpdateService;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.timer.TimerUtils;

import java.io.IOException;
import java.sql.SQLException;

public abstract class AbstractPublishObserver extends ActiveTenantProcessor {

    public AbstractPublishObserver(WritableTenantEnvManager<AppCache> tenantEnvManager) {
        super(tenantEnvManager);
    }

    /**
     * The app cache is fetched before execute, so a failed tenant lookup aborts the notification
     * before any update is made; every exception propagates, letting the default process() record
     * the notification as failed.
     */
    @Override
    public void processNotificationForTenant(TimerNotification timerNotification) throws Exception {
        TimerCacheUpdateService timerCacheUpdateService = getTimerCacheUpdateService(timerNotification);
        AppCache appCache = getAppCacheFromTenantManager(timerNotification);
        execute(timerCacheUpdateService, timerNotification);
        reloadJarsAndInitializeDA(appCache, timerCacheUpdateService);
    }

    protected abstract void execute(TimerCacheUpdateService timerCacheUpdateService, TimerNotification timerNotification) throws Exception;

    protected void reloadJarsAndInitializeDA(AppCache appCache, TimerCacheUpdateService timerCacheUpdateService)
            throws DatabaseException, IOException, SQLException, MiddlewareException {
        TimerUtils.reloadJarsAndUpdateResourceTracerAndInitializeDataAdapter(appCache,
                timerCacheUpdateService);
    }

    protected AppCache getAppCacheFromTenantManager(TimerNotification timerNotification) throws TenantException {
        return getTenantEnvManager().getReadableTenantEnvManager().getTenantBean(timerNotification.getTenantId()).getAppCache();
    }

    /**
     * A new service is built on each call, bound to the notification's tenant id.
     */
    protected TimerCacheUpdateService getTimerCacheUpdateService(TimerNotification timerNotification) {
        return new DbTimerCacheUpdateServiceImpl(getTenantEnvManager(), timerNotification.getTenantId());
    }

}
