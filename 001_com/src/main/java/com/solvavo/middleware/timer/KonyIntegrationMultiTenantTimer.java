/*
 * Adds the multi-tenant server's per-tick work to the base timer task, whose run calls
 * performTimerUpdateTask only when the environment is registered. A NotificationEngine gets the
 * observer map, the node DAOs and the last processed notification time. The time it reports back
 * moves that cursor forward for the next tick. initialize must run before the first tick, because
 * it seeds the cursor and fills the observer map.
 */
package com.solvavo.middleware.timer;

import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.MultiTimerCacheUpdateService;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.timer.observers.HealthCheckNotificationProcessor;
import com.solvavo.middleware.timer.observers.NotificationObserver;
import com.solvavo.middleware.timer.observers.PublishNotificationObserver;
import com.solvavo.middleware.timer.observers.UnpublishNotificationObserver;
import com.solvavo.middleware.utilities.TenantUtilities;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.NodeNotifierDAO;
import com.wellato.middleware.dbcommons.dao.NodeStatusDAO;
import com.wellato.middleware.dbcommons.entity.TenantNotifications;

import java.sql.SQLException;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The timer of a multi-tenant server. Tenants load their apps when first asked for; on each tick
 * the timer applies the notifications of the loaded tenants (the single-tenant timer's observers,
 * grouped by tenant), reloads the server configuration and each loaded tenant's configurable
 * properties.
 */
public class KonyIntegrationMultiTenantTimer extends AbstractKonyTimer {

    private static final Logger LOGGER = LogManager.getLogger(KonyIntegrationMultiTenantTimer.class);

    /**
     * Fetched once, when the task is created, and shared by the health-check observer and the
     * notification engine.
     */
    private final NodeNotifierDAO nodeNotifierDAO = DAOFactory.getDAO(NodeNotifierDAO.class);

    private final NodeStatusDAO nodeStatusDAO = DAOFactory.getDAO(NodeStatusDAO.class);

    private final NotificationEngine notificationEngine = new NotificationEngine(1);

    /** Creates the task. */
    public KonyIntegrationMultiTenantTimer(EnvironmentConfigBean environmentConfigBean,
            WritableTenantEnvManager<AppCache> tenantEnvManager) {
        super(environmentConfigBean, tenantEnvManager);
    }

    /** Starts after the newest notification, then registers the observers. */
    @Override
    public void initialize() {
        try {
            // Starts the cursor at the newest stored notification time. If the read fails, the
            // error is only logged and the cursor stays null.
            setNotificationTimeStamp(nodeNotifierDAO.getLastNotificationTimeStamp());
        } catch (SQLException e) {
            LOGGER.error("Error occured while reading the last notification time", e);
        }
        // Must come after the cursor is set. The base initialize calls the overridden
        // addObservers, which hands getNotificationsLastUpdatedTimeStamp to the publish observer,
        // so reversing the order would give that observer null.
        super.initialize();
        LOGGER.info("Multi-tenant timer initialized: tenants load their apps when first asked for");
    }

    @Override
    public void addObservers(Map<String, NotificationObserver> observers) {
        // Keeps the base asset and certificate observers. Each put under an action name already in
        // the map replaces the earlier observer.
        super.addObservers(observers);
        observers.put(TimerActions.HEALTH_CHECK.name(), new HealthCheckNotificationProcessor(nodeStatusDAO));
        observers.put(TimerActions.SERVICES_PUBLISH.name(),
                new PublishNotificationObserver(getTenantEnvManager(), getNotificationsLastUpdatedTimeStamp()));
        observers.put(TimerActions.SERVICES_DELETE.name(), new UnpublishNotificationObserver(getTenantEnvManager()));
    }

    @Override
    public void performTimerUpdateTask() throws Exception {
        super.performTimerUpdateTask();
        TenantNotifications notifications = notificationEngine.withProcessors(getNotificationProcessorsMap())
                .withNodeStatusDAO(nodeStatusDAO)
                .withNodeNotifierDAO(nodeNotifierDAO)
                .process(getNotificationsLastUpdatedTimeStamp());
        // When process returns null the cursor stays put, so the next tick processes from the same
        // time again.
        if (notifications != null) {
            setNotificationTimeStamp(notifications.getLastNotificationTimeStamp());
        }
        // The server-wide configuration is reloaded before any tenant's properties.
        TenantUtilities.reloadConfiguration();
        ReadableTenantEnvManager<AppCache> tenants = getTenantEnvManager().getReadableTenantEnvManager();
        // A TenantException from getTenantBean ends the loop for the remaining tenants this tick,
        // and the base run logs it.
        for (String tenant : tenants.getActiveTenants()) {
            TenantBean<AppCache> tenantBean = tenants.getTenantBean(tenant);
            // Builds a fresh service per tenant per tick from that tenant's schema and properties.
            // It receives the time stored under the identifier plus CONFIG_SERVICES_TIME_KEY,
            // which is null when none was saved.
            loadConfigurableProperties(tenant, new MultiTimerCacheUpdateService(tenantBean.getSchemaName(),
                    tenantBean.getConfigurationProperties()));
        }
    }
}
