package com.solvavo.middleware.timer;

import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.TimerCacheUpdateService;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.timer.observers.AddSSLCertsNotificationProcessor;
import com.solvavo.middleware.timer.observers.AssetDeleteObserver;
import com.solvavo.middleware.timer.observers.AssetUpdateObserver;
import com.solvavo.middleware.timer.observers.DeleteSSLCertsNotificationProcessor;
import com.solvavo.middleware.timer.observers.NotificationObserver;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.EnvironmentDao;

import java.sql.Timestamp;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The background timer's task: on each tick, when the environment is registered, it runs
 * {@link #performTimerUpdateTask()}. It keeps the notification observers by action and the
 * times up to which notifications and configuration are loaded.
 */
public abstract class AbstractKonyTimer extends TimerTask implements KonyTimer {

    private static final Logger LOGGER = LogManager.getLogger(AbstractKonyTimer.class);
    private final EnvironmentConfigBean environmentConfigBean;
    private final WritableTenantEnvManager<AppCache> tenantEnvManager;
    private final Map<String, NotificationObserver> notificationProcessors = new ConcurrentHashMap<>();
    private final Map<String, Timestamp> timeStamps = new ConcurrentHashMap<>();
    private volatile Timestamp notificationTimeStamp;
    private String timerTaskName;

    /** Creates the task for the environment and tenants. */
    public AbstractKonyTimer(EnvironmentConfigBean environmentConfigBean,
            WritableTenantEnvManager<AppCache> tenantEnvManager) {
        this.environmentConfigBean = environmentConfigBean;
        this.tenantEnvManager = tenantEnvManager;
    }

    /** Registers the observers and initialises them. */
    @Override
    public void initialize() {
        addObservers(notificationProcessors);
        notificationProcessors.values().forEach(NotificationObserver::initialize);
    }

    /** Registers the observers every timer has: asset and server certificate changes. */
    @Override
    public void addObservers(Map<String, NotificationObserver> observers) {
        observers.put(TimerActions.ASSET_UPDATE.name(), new AssetUpdateObserver(tenantEnvManager));
        observers.put(TimerActions.ASSET_DELETE.name(), new AssetDeleteObserver(tenantEnvManager));
        observers.put(TimerActions.SSL_CERTS_CREATE.name(), new AddSSLCertsNotificationProcessor(tenantEnvManager));
        observers.put(TimerActions.SSL_CERTS_DELETE.name(), new DeleteSSLCertsNotificationProcessor());
    }

    /** Registers the observer of an action. */
    public void addNotificationObserver(String action, NotificationObserver observer) {
        notificationProcessors.put(action, observer);
    }

    public Map<String, NotificationObserver> getNotificationProcessorsMap() {
        return notificationProcessors;
    }

    /** The on-premise environment has nothing to update per tick. */
    @Override
    public void performTimerUpdateTask() throws Exception {
    }

    @Override
    public void run() {
        try {
            if (isEnvironmentRegistered(environmentConfigBean)) {
                performTimerUpdateTask();
            } else {
                LOGGER.debug("Environment is not registered; timer task {} skipped", timerTaskName);
            }
        } catch (Exception e) {
            LOGGER.error("Error in timer task {}", timerTaskName, e);
        }
    }

    /** @return whether the admin database marks the environment as registered */
    public boolean isEnvironmentRegistered(EnvironmentConfigBean envConfigBean) throws Exception {
        return DAOFactory.getDAO(EnvironmentDao.class).isEnvironmentRegistered(envConfigBean);
    }

    /** @return the identifier of the single tenant */
    public String getSingleTenantIdentifier() {
        return tenantEnvManager.getReadableTenantEnvManager().getTenantIdentifierFromServerName(null);
    }

    public WritableTenantEnvManager<AppCache> getTenantEnvManager() {
        return tenantEnvManager;
    }

    public void setNotificationTimeStamp(Timestamp timeStamp) {
        this.notificationTimeStamp = timeStamp;
    }

    public Timestamp getNotificationsLastUpdatedTimeStamp() {
        return notificationTimeStamp;
    }

    /** Reloads the tenant's configurable properties. */
    public void loadConfigurableProperties(String tenantIdentifier, TimerCacheUpdateService service) throws Exception {
        service.reloadUpdatedConfigServiceParams(timeStamps.get(tenantIdentifier + CONFIG_SERVICES_TIME_KEY));
    }

    public Timestamp getAppConfigLastUpdatedTimeStamp(String tenantIdentifier) {
        return timeStamps.get(tenantIdentifier + APP_CONFIG_TIME_KEY);
    }

    /** Keeps the time up to which the tenant's configuration is loaded. */
    public void saveAppConfigUpdatedTime(String tenantIdentifier, Timestamp timeStamp) {
        if (timeStamp != null) {
            timeStamps.put(tenantIdentifier + APP_CONFIG_TIME_KEY, timeStamp);
        }
    }

    public String getTimerTaskName() {
        return timerTaskName;
    }

    public void setTimerTaskName(String timerTaskName) {
        this.timerTaskName = timerTaskName;
    }
}
