package com.solvavo.middleware.timer;

import com.solvavo.middleware.timer.observers.NotificationObserver;

import java.util.Map;

/**
 * Contract for the server timers. The keys name timestamps and id stores cached on each server.
 * The methods define initialization, observer registration and the repeated update task.
 */
public interface KonyTimer {

    /*********************************************************************************
     * Caches the last loaded services timestamp in servers
     ***************************************************************************/
    public static final String SERVICES_TIME_KEY = "services_time_stamp";

    /*********************************************************************************
     * Caches the last loaded jars timestamp in servers
     ***************************************************************************/
    public static final String JARS_TIME_KEY = "jars_time_stamp";

    /*********************************************************************************
     * Caches the service ids rendered by timer in servers
     ***************************************************************************/
    public static final String SERVICE_IDS_STORE_KEY = "service_id_store_key";

    /*********************************************************************************
     * Caches the asset ids rendered by timer in servers
     ***************************************************************************/
    public static final String ASSET_IDS_STORE_KEY = "asset_id_store_key";

    /***************************************************************************
     * Caches the last loaded application overall app config configurations time stamp.
     **************************************************************************/
    public static final String APP_CONFIG_TIME_KEY = "app_config_time_stamp";

    /**************************************************************************
     * Caches the list of application service configurations time stamp details.
     *************************************************************************/
    public static final String CONFIG_SERVICES_TIME_KEY = "config_services_time_key";

    /**************************************************************************
     * Caches the last processed notification time stamp.
     *************************************************************************/
    public static final String NOTIF_TIME_KEY = "notification_time_stamp";
    
    /**
     * Overridden in sub class to implement their own timer update task logic.
     */
    void performTimerUpdateTask() throws Exception;

    /**
     * Can be extended or over-ridden to specify the actions to be performed
     * during initialization.
     */
    public void initialize();

    /**
     * Registers per-action observers in the given map. Implementations use TimerActions names as
     * the keys, and notifications are matched against these keys by their action.
     */
    void addObservers(Map<String, NotificationObserver> observers);
}
