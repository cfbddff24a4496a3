package com.solvavo.middleware.timer;

import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.utilities.TenantUtilities;

/**
 * The timer of a multi-tenant server: tenants load their apps on demand, so each tick reloads the
 * server configuration.
 */
public class KonyIntegrationMultiTenantTimer extends AbstractKonyTimer {

    /** Creates the task. */
    public KonyIntegrationMultiTenantTimer(EnvironmentConfigBean environmentConfigBean,
            WritableTenantEnvManager<AppCache> tenantEnvManager) {
        super(environmentConfigBean, tenantEnvManager);
    }

    @Override
    public void performTimerUpdateTask() throws Exception {
        super.performTimerUpdateTask();
        TenantUtilities.reloadConfiguration();
    }
}
