/*
 * Drives a single-tenant timer that keeps the app cache in step with the database and runs node
 * notifications. initialize loads all services, seeds the notification time stamp from the last
 * stored notification and reloads jars, then lets the parent run its own initialization.
 * addObservers wires health check, publish and delete handlers keyed by TimerActions names. Each
 * performTimerUpdateTask run updates the environment, hands the observer map to a one-thread
 * NotificationEngine starting from the stored time stamp, moves that time stamp forward, then
 * reloads app config changed since the last saved reload time. Each stage catches its own errors,
 * so a failure in one does not stop the next.
 */
package com.solvavo.middleware.timer;

import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.NodeNotifierDAO;
import com.wellato.middleware.dbcommons.dao.NodeStatusDAO;
import com.wellato.middleware.dbcommons.entity.TenantNotifications;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.DbTimerCacheUpdateServiceImpl;
import com.solvavo.middleware.service.TimerCacheUpdateService;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.timer.observers.HealthCheckNotificationProcessor;
import com.solvavo.middleware.timer.observers.NotificationObserver;
import com.solvavo.middleware.timer.observers.PublishNotificationObserver;
import com.solvavo.middleware.timer.observers.UnpublishNotificationObserver;
import com.solvavo.middleware.utilities.TimestampUtils;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KonyNotificationTimerImpl extends AbstractKonyTimer {

    private static final Logger LOGGER = LogManager.getLogger(KonyNotificationTimerImpl.class);
    
    /**
     * Handed to the engine on every run through withNodeNotifierDAO; initialize also reads the
     * last notification time stamp from it.
     */
    private final NodeNotifierDAO nodeNotifierDAO = DAOFactory.getDAO(NodeNotifierDAO.class);
    
    /**
     * Used both by the health check observer and by the engine to load this node's NodeInfo.
     */
    private final NodeStatusDAO nodeStatusDAO = DAOFactory.getDAO(NodeStatusDAO.class);

    /**
     * One worker thread, so the per-tenant groups of one run are handled one after another rather
     * than in parallel.
     */
    private final NotificationEngine notificationEngine = new NotificationEngine(1);

    public KonyNotificationTimerImpl(EnvironmentConfigBean environmentConfigBean, WritableTenantEnvManager<AppCache> tenantEnvManager)
            throws SQLException {
        super(environmentConfigBean, tenantEnvManager);
    }

    @Override
    public void initialize() {
        LOGGER.debug("-------Timer Initialization Started-------");
        // Both initialize and each timer run build a fresh cache update service for the tenant id
        // the parent reports.
        final String singleTenantIdentifier = getSingleTenantIdentifier();
        TimerCacheUpdateService timerCacheUpdateService = new DbTimerCacheUpdateServiceImpl(getTenantEnvManager(), singleTenantIdentifier);
        AppCache konyAppCache;

        try {
            // If this lookup or any later step throws, the catch skips everything after it,
            // including setNotificationTimeStamp, yet super.initialize below still runs.
            konyAppCache = getTenantEnvManager().getReadableTenantEnvManager().getTenantBean(singleTenantIdentifier).getAppCache();
            Timestamp lastNotificationTime = nodeNotifierDAO.getLastNotificationTimeStamp();
            //updating Timestamps
            LOGGER.debug("Loading all the services into cache");
            timerCacheUpdateService.loadAllServices();
            
            setNotificationTimeStamp(lastNotificationTime);
            loadConfigurableProperties(singleTenantIdentifier, timerCacheUpdateService);
            TimerUtils.reloadJarsAndUpdateResourceTracerAndInitializeDataAdapter(konyAppCache,
                    timerCacheUpdateService);

            LOGGER.debug("-------Timer Initialization Finished-------");
        } catch (Exception e) {
            LOGGER.error("Error occured while loading all the services from db", e);
        }
        // Registered once the notification time stamp is set, which the publish observer starts from.
        super.initialize();
    }

    @Override
    public void addObservers(Map<String, NotificationObserver> observers) {
        super.addObservers(observers);

        // Registered through the parent's helper, unlike the two service observers below, which go
        // straight into the map passed in.
        addNotificationObserver(TimerActions.HEALTH_CHECK.name(), new HealthCheckNotificationProcessor(nodeStatusDAO));

        // observers for publishing and deleting services
        observers.put(TimerActions.SERVICES_PUBLISH.name(),
                new PublishNotificationObserver(getTenantEnvManager(), this.getNotificationsLastUpdatedTimeStamp()));
        // Keys are the enum names, which NotificationThread matches against each notification's
        // action string; a later put with the same key replaces the handler.
        observers.put(TimerActions.SERVICES_DELETE.name(),
                new UnpublishNotificationObserver(getTenantEnvManager()));
    }

    @Override
    public void performTimerUpdateTask() {
        LOGGER.debug("-----------------------------------------------Timer Started----------------------------------------------");
        try {
            /*
             * Continuing with the notification processing even if the environment update fails.
             */
            super.performTimerUpdateTask();
        } catch (Exception e) {
            LOGGER.error("Error occurred while updating environment ", e);
        }
        final String singleTenantIdentifier = getSingleTenantIdentifier();
        // Built before notification processing but only used in the app config step below.
        TimerCacheUpdateService timerCacheUpdateService = new DbTimerCacheUpdateServiceImpl(getTenantEnvManager(), singleTenantIdentifier);
        //process notifications
        try {
            LOGGER.debug("Calling Engine to process notifications");
            // The engine is reused across runs, so each call resets its processors and DAOs before
            // process; the observer map comes from the parent.
            TenantNotifications tenantNotifications = notificationEngine.withProcessors(this.getNotificationProcessorsMap())
                    .withNodeStatusDAO(nodeStatusDAO)
                    .withNodeNotifierDAO(nodeNotifierDAO)
                    .process(this.getNotificationsLastUpdatedTimeStamp());
            // Moves the window forward to the newest notification the DAO returned. process
            // returns null after an internal error; this call then throws, the catch logs it, and
            // the stored time stamp is unchanged, so the same window is read again next run.
            setNotificationTimeStamp(tenantNotifications.getLastNotificationTimeStamp());
            LOGGER.debug("Engine processing done");
        } catch (Throwable e) {
            LOGGER.error("error occurred while loading apps and assets ", e);
        }

        try {
            /*
             * Reload the app config changed since the last reload and save the new reload time.
             */
            Timestamp configServerTimestamp = getAppConfigLastUpdatedTimeStamp(singleTenantIdentifier);
            // Returns the reload time reached; the value saved below is derived from it and the
            // server time stamp by TimestampUtils.
            Timestamp configLastReloadedTimestamp = timerCacheUpdateService.loadAllAppConfigFromDatabase(configServerTimestamp);
            Timestamp updatedConfigLastReloadTimestamp = TimestampUtils
                    .incrementByOneSecIfNeeded(configServerTimestamp, configLastReloadedTimestamp);
            saveAppConfigUpdatedTime(singleTenantIdentifier, updatedConfigLastReloadTimestamp);

            // Properties are reloaded on every run, even when no app config changed.
            loadConfigurableProperties(singleTenantIdentifier, timerCacheUpdateService);
        } catch (Throwable e) {
            LOGGER.error("Error occurred in Timer ", e);
        }
        LOGGER.debug("----------------------------------------------Timer Finished---------------------------------------------");
    }
}
