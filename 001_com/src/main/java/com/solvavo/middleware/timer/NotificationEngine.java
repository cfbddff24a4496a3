/*
 * Fetches notifications newer than a time stamp, groups them by tenant id and runs one
 * NotificationThread per group on a fixed thread pool, waiting for them within a timeout. Callers
 * configure the engine with the fluent with* methods, which change its fields and return the same
 * instance, and then call process. Both DAOs must be set before process, or it fails and returns
 * null. The pool is created once and reused across process calls.
 */
package com.solvavo.middleware.timer;

import com.wellato.middleware.dbcommons.dao.NodeNotifierDAO;
import com.wellato.middleware.dbcommons.dao.NodeStatusDAO;
import com.wellato.middleware.dbcommons.entity.NodeInfo;
import com.wellato.middleware.dbcommons.entity.TenantNotifications;
import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.solvavo.middleware.common.TenantProperties;
import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.timer.observers.NotificationObserver;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NotificationEngine {
    private static final Logger LOGGER = LogManager.getLogger(NotificationEngine.class);
    private Map<String, NotificationObserver> notificationProcessorsMap = new HashMap<>();
    private NodeStatusDAO nodeStatusDAO;
    private NodeNotifierDAO nodeNotifierDAO;
    /**
     * Timeout in minutes for each invokeAll batch, read from tenant configuration when the engine
     * is built; withThreadTimeout overrides it.
     */
    private int timeout = TenantProperties.TIMER_THREAD_TIMEOUT.getFromConfig();

    private final ExecutorService executor;
    /**
     * Futures from each batch are appended here and passed to
     * TimerUtils.waitForPreviousThreadsToComplete after the batch.
     */
    private final List<Future<Void>> previousFutures = new ArrayList<>();

    public NotificationEngine(int threadCount) {
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public NotificationEngine withProcessors(Map<String, NotificationObserver> notificationProcessors) {
        this.notificationProcessorsMap = notificationProcessors;
        return this;
    }

    public NotificationEngine withThreadTimeout(int threadTimeout) {
        this.timeout = threadTimeout;
        return this;
    }

    public NotificationEngine withNodeStatusDAO(NodeStatusDAO nodeStatusDao) {
        this.nodeStatusDAO = nodeStatusDao;
        return this;
    }

    public NotificationEngine withNodeNotifierDAO(NodeNotifierDAO nodeNotifierDao) {
        this.nodeNotifierDAO = nodeNotifierDao;
        return this;
    }

    public TenantNotifications process(Timestamp timestamp) {
        try {
            TenantNotifications notificationsByGroupId = nodeNotifierDAO.getNotifications(timestamp,
                    TimerNotification::getTenantId);
            if (!notificationsByGroupId.getGroupIds().isEmpty()) {
                Set<Callable<Void>> callables = createNotificationThreads(notificationsByGroupId);
                // invokeAll blocks until every task finishes or the timeout expires, cancelling
                // tasks still running at that point; with an empty callables set it returns at
                // once.
                this.previousFutures.addAll(this.executor.invokeAll(callables, this.timeout, TimeUnit.MINUTES));
                TimerUtils.waitForPreviousThreadsToComplete(previousFutures);
            } else {
                LOGGER.debug("No new notifications found");
            }
            // The notifications are returned even when no thread ran them, for instance when
            // NodeInfo was missing, so the caller's time stamp still moves past them.
            return notificationsByGroupId;
        } catch (Exception e) {
            LOGGER.error("Error occurred in Processing Notifications ", e);
        }
        // Reached after any error, including a DAO failure or an interrupt during invokeAll.
        return null;
    }

    protected Set<Callable<Void>> createNotificationThreads(TenantNotifications notificationsByGroupId)
            throws SQLException {
        String nodeId = TimerProperties.NODE_ID.getFromConfig();
        // Node id comes from the configuration property set at node registration; if no NodeInfo
        // row exists, no work is created for any group.
        NodeInfo nodeInfo = this.nodeStatusDAO.getNodeInfo(nodeId);
        // NotificationThread keeps Object identity equality, so every group gets its own entry in
        // this set.
        Set<Callable<Void>> callables = new HashSet<>();
        if (nodeInfo != null) {
            Set<String> groupIds = notificationsByGroupId.getGroupIds();
            for (String groupId : groupIds) {
                NotificationThread notificationThread = new NotificationThread(this.notificationProcessorsMap,
                        notificationsByGroupId.getNotificationsByGroupId(groupId), groupId, nodeInfo);
                callables.add(notificationThread);
            }
        } else {
            LOGGER.error("Skipping Timer as Node Info is null");
        }
        return callables;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
