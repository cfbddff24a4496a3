/*
 * Acknowledges a health-check ping by copying the notification's process_id onto this node's
 * NodeInfo and saving it through the injected NodeStatusDAO.
 */
package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.dbcommons.dao.NodeStatusDAO;
import com.wellato.middleware.dbcommons.entity.NodeInfo;
import com.wellato.middleware.dbcommons.entity.TimerNotification;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HealthCheckNotificationProcessor implements NotificationObserver {
    private static final Logger LOGGER = LogManager.getLogger(HealthCheckNotificationProcessor.class);

    private final NodeStatusDAO nodeStatusDAO;

    public HealthCheckNotificationProcessor(NodeStatusDAO nodeStatusDAO) {
        this.nodeStatusDAO = nodeStatusDAO;
    }

    /**
     * Implements NotificationObserver directly, so no completed or failed status is written for
     * this notification type; an SQLException is only logged and the acknowledgement is not
     * retried here.
     */
    @Override
    public void process(TimerNotification timerNotification, NodeInfo nodeInfo) {
        try {
            LOGGER.debug("Acknowledging health check notification with process id {}", timerNotification.getNotificationDetails());
            nodeInfo.setHealthAcknowledge(timerNotification.getNotificationDetail("process_id", Long.class));
            nodeStatusDAO.updateNodeInfo(nodeInfo);
        } catch (SQLException e) {
            LOGGER.error("Error Occurred while acknowledging health check for notification {}", timerNotification.getId(), e);
        }
    }
}
