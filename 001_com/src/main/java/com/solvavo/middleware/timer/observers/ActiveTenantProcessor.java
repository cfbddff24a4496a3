package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;

/**
 * Abstract class that checks the notification for tenant is active or not
 * 
 *  Any notification that is processed for the items under a tenant, use this class 
 *  to make sure the tenant for which the notification received is exists in the current node
 *
 */
public abstract class ActiveTenantProcessor implements DefaultNotificationObserver {

    private WritableTenantEnvManager<AppCache> tenantEnvManager;

    public ActiveTenantProcessor(WritableTenantEnvManager<AppCache> tenantEnvManager) {
        this.tenantEnvManager = tenantEnvManager;
    }

    /**
     * When the tenant is not in this node's active list, the method returns without error.
     * DefaultNotificationObserver.process then records the notification as completed.
     */
    @Override
    public void processNotification(TimerNotification timerNotification) throws Exception {
        // checks whether the active tenants list in tenantEnvManager contains the tenant of the notification or not
        // if not no need to process this notification for this tenant
        if (getTenantEnvManager().getReadableTenantEnvManager().getActiveTenants().contains(timerNotification.getTenantId()))
        {
            processNotificationForTenant(timerNotification);
        }
    }

    /**
     * Called only for tenants that are active on this node.
     */
    public abstract void processNotificationForTenant(TimerNotification timerNotification) throws Exception;

    public WritableTenantEnvManager<AppCache> getTenantEnvManager() {
        return tenantEnvManager;
    }

}
