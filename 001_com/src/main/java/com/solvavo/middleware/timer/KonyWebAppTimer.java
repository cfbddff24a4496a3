/*
 * Timer for deployments that are not the services WAR: each run only reloads configuration through
 * TenantUtilities, and every environment counts as registered.
 */
package com.solvavo.middleware.timer;

import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.utilities.TenantUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KonyWebAppTimer extends AbstractKonyTimer {

    private static final Logger LOGGER = LogManager.getLogger(KonyWebAppTimer.class);

    public KonyWebAppTimer(EnvironmentConfigBean environmentConfigBean,
            WritableTenantEnvManager<AppCache> tenantEnvManager) {
        super(environmentConfigBean, tenantEnvManager);
    }

    @Override
    public boolean isEnvironmentRegistered(EnvironmentConfigBean envConfigBean) throws Exception {
        // Returns true for any bean, including null.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        try {
            LOGGER.trace("Starting the timer task {}", getTimerTaskName());

            TenantUtilities.reloadConfiguration();
        } catch (Exception e) {
            // Errors are logged as warnings and not rethrown, since an exception escaping run
            // would end the java.util.Timer thread and stop later runs.
            LOGGER.warn("Unable to load the configuration from database", e);
        } finally {
            LOGGER.trace("End of the timer task {}", getTimerTaskName());
        }
    }

}
