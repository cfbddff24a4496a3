/*
 * Adds status bookkeeping to notification handling: implementors supply processNotification, and
 * process() runs it and then writes the outcome for this node through NodeStatusDAO.
 */
package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.NodeStatusDAO;
import com.wellato.middleware.dbcommons.entity.NodeInfo;
import com.wellato.middleware.dbcommons.entity.TimerNotification;

import java.sql.SQLException;

public interface DefaultNotificationObserver extends NotificationObserver {


    /**
     * The status write runs whether or not handling succeeded: an exception gives "failed" with
     * its message, which may be null, otherwise "completed" with a null message. An SQLException
     * from the write is only logged; other runtime exceptions from it propagate.
     */
    @Override
    default void process(TimerNotification timerNotification, NodeInfo nodeInfo) {
        String errorMessage = null;
        String status = "completed";
        try {
            LogHolder.LOGGER.debug("Started processing notification {} with action {} for tenant {}", timerNotification.getId(),
                    timerNotification.getAction(), timerNotification.getTenantId());

            processNotification(timerNotification);

            LogHolder.LOGGER.debug("Finished processing notification {} with action {} for tenant {}", timerNotification.getId(),
                    timerNotification.getAction(), timerNotification.getTenantId());
        } catch (Exception e) {
            LogHolder.LOGGER.error("Failed processing notification {} with action {} for tenant {}", timerNotification.getId(),
                    timerNotification.getAction(), timerNotification.getTenantId(), e);
            status = "failed";
            errorMessage = e.getMessage();
        }
        try {
            DAOFactory.getDAO(NodeStatusDAO.class).updateNotificationProcessStatus(nodeInfo, timerNotification.getId(), timerNotification.getAction(), status,
                    errorMessage);
        } catch (SQLException e) {
            LogHolder.LOGGER.error("Error occurred while updating status {} of the notification {} with Action {} to DB", status,
                    timerNotification.getId(), timerNotification.getAction(), e);
        }
    }

    /**
     * Tenant filtering, if any, is left to implementors such as ActiveTenantProcessor.
     */
    void processNotification(TimerNotification timerNotification) throws Exception;

}
