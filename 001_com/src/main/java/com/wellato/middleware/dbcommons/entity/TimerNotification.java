package com.wellato.middleware.dbcommons.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;

/**
 * A notification for the timer: an action for a tenant with its details as JSON text.
 */
public class TimerNotification {

    private static final Gson GSON = new Gson();
    private final long id;
    private final String tenantId;
    private final String action;
    private final String notificationDetails;
    private final Timestamp updatedDate;

    /** Creates a notification. */
    public TimerNotification(long id, String tenantId, String action, String notificationDetails,
            Timestamp updatedDate) {
        this.id = id;
        this.tenantId = tenantId;
        this.action = action;
        this.notificationDetails = notificationDetails;
        this.updatedDate = updatedDate;
    }

    public long getId() {
        return id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAction() {
        return action;
    }

    /**
     * Read on each call, so details that are no JSON object fail only the observer that reads them.
     *
     * @return the details, empty when blank
     */
    public JsonObject getNotificationDetails() {
        return StringUtils.isBlank(notificationDetails) ? new JsonObject()
                : JsonParser.parseString(notificationDetails).getAsJsonObject();
    }

    public Timestamp getUpdatedDate() {
        return updatedDate;
    }

    /** @return the detail under the key converted to the type, or null when absent */
    public <T> T getNotificationDetail(String key, Class<T> type) {
        JsonElement value = getNotificationDetails().get(key);
        return value == null || value.isJsonNull() ? null : GSON.fromJson(value, type);
    }
}
