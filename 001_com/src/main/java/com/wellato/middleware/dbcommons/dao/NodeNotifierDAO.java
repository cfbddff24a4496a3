package com.wellato.middleware.dbcommons.dao;

import com.wellato.middleware.dbcommons.entity.TenantNotifications;
import com.wellato.middleware.dbcommons.entity.TimerNotification;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.function.Function;

/**
 * Reads the notifications the timer applies.
 */
public interface NodeNotifierDAO {

    /** @return the update time of the newest notification, or null when there is none */
    Timestamp getLastNotificationTimeStamp() throws SQLException;

    /**
     * @param after only notifications updated after this time; all when null
     * @param groupBy the group of a notification
     * @return the notifications, grouped
     */
    TenantNotifications getNotifications(Timestamp after, Function<TimerNotification, String> groupBy)
            throws SQLException;
}
