package com.solvavo.middleware.api.events;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvavo.middleware.api.ServicesManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An event: its topic, data, producer, type and metadata, with its state and timing while the
 * notifier delivers it.
 */
public class EventData {

    private static final Gson GSON = new Gson();

    private final String topic;
    private final Object data;
    private final Map<String, Object> metadata = new LinkedHashMap<>();
    private final MonitoringData monitoringData = new MonitoringData();
    private String producer;
    private String type;
    private volatile EventStatus status;

    public EventData(String topic, Object data) {
        this.topic = topic;
        this.data = data;
    }

    /** An event raised while serving a request with the request's services. */
    public EventData(String topic, Object data, ServicesManager servicesManager) {
        this(topic, data);
    }

    public String getTopic() {
        return topic;
    }

    public Object getData() {
        return data;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** @return the name of the app that raised the event; null, as events carry no app here */
    public String getAppName() {
        return null;
    }

    public void addAdditionalMetadata(String key, Object value) {
        metadata.put(key, value);
    }

    public EventStatus getStatus() {
        return status;
    }

    /** Moves the event to the state and notes the time of the move. */
    public void setStatus(EventStatus status) {
        this.status = status;
        monitoringData.times.put(status, System.currentTimeMillis());
    }

    public MonitoringData getMonitoringData() {
        return monitoringData;
    }

    /** @return {"topic","type","producer","data","metadata"}; data that is not JSON is converted */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("topic", topic);
        json.addProperty("type", type);
        json.addProperty("producer", producer);
        json.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        json.add("metadata", GSON.toJsonTree(metadata));
        return json;
    }

    /**
     * The timing of an event's delivery and the number of subscribers it reached.
     */
    public static final class MonitoringData {

        private final Map<EventStatus, Long> times = new ConcurrentHashMap<>();
        private int subscriberCount;
        private int subscriberErrorCount;

        /** @return the time from queued to processing */
        public long getWaitTimeInMilliseconds() {
            return between(EventStatus.QUEUED, EventStatus.PROCESSING);
        }

        /** @return the time from processing to processed or failed */
        public long getElapsedTimeInMilliseconds() {
            return between(EventStatus.PROCESSING,
                    times.containsKey(EventStatus.PROCESSED) ? EventStatus.PROCESSED : EventStatus.FAILED_TO_NOTIFY);
        }

        public int getSubscriberCount() {
            return subscriberCount;
        }

        public int getSubscriberErrorCount() {
            return subscriberErrorCount;
        }

        /** Counts one subscriber the event was handed to, and whether it failed. */
        public void countSubscriber(boolean failed) {
            subscriberCount++;
            if (failed) {
                subscriberErrorCount++;
            }
        }

        private long between(EventStatus from, EventStatus to) {
            Long start = times.get(from);
            Long end = times.get(to);
            return start == null || end == null ? 0 : end - start;
        }
    }
}
