package com.wellato.middleware.dbcommons.entity;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One batch of notifications, grouped, with the update time of its newest one.
 */
public class TenantNotifications {

    private final Map<String, List<TimerNotification>> notificationsByGroupId;
    private final Timestamp lastNotificationTimeStamp;

    /**
     * @param notificationsByGroupId the notifications per group
     * @param lastNotificationTimeStamp the newest update time, or the previous one when empty
     */
    public TenantNotifications(Map<String, List<TimerNotification>> notificationsByGroupId,
            Timestamp lastNotificationTimeStamp) {
        this.notificationsByGroupId = new LinkedHashMap<>(notificationsByGroupId);
        this.lastNotificationTimeStamp = lastNotificationTimeStamp;
    }

    public Set<String> getGroupIds() {
        return notificationsByGroupId.keySet();
    }

    public List<TimerNotification> getNotificationsByGroupId(String groupId) {
        return notificationsByGroupId.getOrDefault(groupId, Collections.emptyList());
    }

    public Timestamp getLastNotificationTimeStamp() {
        return lastNotificationTimeStamp;
    }
}
