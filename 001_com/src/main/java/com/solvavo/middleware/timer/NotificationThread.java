/*
 * Handles one group's notifications on an executor thread. It walks the list in order, finds the
 * observer registered for each notification's action, and passes it the notification with this
 * node's NodeInfo.
 */
package com.solvavo.middleware.timer;

import com.wellato.middleware.dbcommons.entity.NodeInfo;
import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.solvavo.middleware.timer.observers.NotificationObserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NotificationThread implements Callable<Void> {
    
    private static final Logger LOGGER = LogManager.getLogger(NotificationThread.class);
    private Map<String, NotificationObserver> notificationProcessorsMap;
    private List<TimerNotification> timerNotifications;
    private NodeInfo nodeInfo;
    private String groupId;
         
    public NotificationThread(Map<String, NotificationObserver> notificationProcessorsMap, List<TimerNotification> timerNotifications, 
            String groupId, NodeInfo nodeInfo) {
        this.notificationProcessorsMap = notificationProcessorsMap;
        this.timerNotifications = timerNotifications;
        this.nodeInfo = nodeInfo;
        this.groupId = groupId;
    }

    @Override
    public Void call() throws Exception {
        LOGGER.debug("Notification Thread started for group {}", groupId);
        this.timerNotifications.forEach(
                timerNotification -> {
                    try {
                        // Notifications whose action has no observer in the map are skipped
                        // without logging.
                        NotificationObserver notificationProcessor = notificationProcessorsMap.get(timerNotification.getAction());
                        if (notificationProcessor != null ) {
                            notificationProcessor.process(timerNotification, this.nodeInfo);
                        }
                    } catch (Throwable e) {
                        // Each failure is caught and logged on its own, so one bad entry does not
                        // stop the rest of the group, and call never reports it through its
                        // Future.
                        LOGGER.error("Error occured while processing notification -> id {}, group {}, action {}",
                                timerNotification.getId(), this.groupId,  timerNotification.getAction(), e);
                    }
                });
        LOGGER.debug("Finished processing group {}", groupId);
        // Void result; completion is the only thing the engine's Futures see.
        return null;
    }

}
