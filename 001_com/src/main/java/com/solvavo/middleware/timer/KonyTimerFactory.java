/*
 * Builds and initializes the timer a node runs, chosen by tenancy and by whether this deployment
 * is the services WAR. SQL failures from timer construction become a MiddlewareException with the
 * TENANT_SQL_ERROR status.
 */
package com.solvavo.middleware.timer;

import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.AbstractTimerCacheUpdateService;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;
import java.sql.SQLException;

public final class KonyTimerFactory {

    /**
     * Creates a {@link KonyIntegrationMultiTenantTimer}, a {@link KonyNotificationTimerImpl} or a
     * {@link KonyWebAppTimer} instance based on the tenancy and the application type, and initializes it.
     * 
     * @param isServicesWAR
     * @param configBean
     * @param tenantEnvManager
     * @param mobileFabricService
     * @return
     * @throws MiddlewareException
     * @throws IOException
     */
    public static AbstractKonyTimer getTimer(String isServicesWAR, EnvironmentConfigBean configBean,
            WritableTenantEnvManager<AppCache> tenantEnvManager, AbstractTimerCacheUpdateService mobileFabricService)
            throws MiddlewareException, IOException {
        try {
            AbstractKonyTimer abstractKonyTimer;
            // Boolean.parseBoolean is true only for "true" in any letter case; null or any other
            // text counts as not the services WAR.
            boolean isServicesWar = Boolean.parseBoolean(isServicesWAR);
            if (TenantUtilities.isMultiTenant()) {
                abstractKonyTimer = new KonyIntegrationMultiTenantTimer(configBean, tenantEnvManager);
            } else {
                if (!isServicesWar) {
                    // Jars are reloaded only for a single-tenant deployment that is not the
                    // services WAR, so mobileFabricService must be non-null in that case.
                    mobileFabricService.reloadJars();
                }
                abstractKonyTimer = new KonyNotificationTimerImpl(configBean, tenantEnvManager);
            }
            // Any deployment that is not the services WAR ends up with a KonyWebAppTimer, whatever
            // the tenancy. For example, isServicesWAR "false" on a single tenant reloads jars,
            // builds a KonyNotificationTimerImpl, then drops it for the web app timer.
            abstractKonyTimer = isServicesWar ? abstractKonyTimer : new KonyWebAppTimer(configBean, tenantEnvManager);
            // initialize runs here, once, before the caller receives the timer.
            abstractKonyTimer.initialize();
            return abstractKonyTimer;
        } catch (SQLException e) {
            throw new MiddlewareException(e, Opstatus.TENANT_SQL_ERROR, new Object[] { e.getMessage() });
        }
    }

    private KonyTimerFactory() {
    }
}
