/*
 * Reports event lifecycle timings to FabricEventTimer, but only while the performance measurement
 * setting is true. A PROCESSING status records how long the event waited in the queue. PROCESSED
 * and FAILED_TO_NOTIFY record the processing time together with descriptive details and subscriber
 * counts, and any other status records nothing.
 */
package com.solvavo.middleware.monitoring;

import com.wellato.mobilefabric.timer.event.FabricEventTimer;
import com.solvavo.middleware.api.events.EventData;
import com.solvavo.middleware.api.events.EventStatus;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class EventMonitoringUtils {

    private static final Logger LOGGER = LogManager.getLogger(EventMonitoringUtils.class);

    public static void updateEventMonitoringData(EventStatus eventStatus, EventData eventData) {

        // Checked on every call; when false, nothing is read from eventData.
        boolean isMonitoringEnabled = MonitoringProperties.ENABLE_PERF_MEASUREMENT.getFromConfig();
        if (isMonitoringEnabled) {
            LOGGER.debug("Inside updateEventMonitoringData with status {} and topic {}", eventStatus,
                    eventData.getTopic());
            if (eventStatus == EventStatus.PROCESSING) {
                // The timer key joins the topic with the status stored on the event itself, not
                // with the eventStatus argument.
                FabricEventTimer.manualUpdateEventQueueTime(
                        eventData.getTopic() + "_" + eventData.getStatus().name(),
                        eventData.getTopic(), eventData.getMonitoringData().getWaitTimeInMilliseconds());
            } else if (eventStatus == EventStatus.PROCESSED || eventStatus == EventStatus.FAILED_TO_NOTIFY) {
                // Counts are stored as strings because the map only holds String values.
                Map<String, String> additionalEventInfo = new HashMap<>();
                additionalEventInfo.put("event_type", getEventType(eventData));
                additionalEventInfo.put("event_source", eventData.getProducer());
                additionalEventInfo.put("app_name", eventData.getAppName());
                additionalEventInfo.put("subscribers_count",
                        String.valueOf(eventData.getMonitoringData().getSubscriberCount()));
                additionalEventInfo.put("subscribers_error_count",
                        String.valueOf(eventData.getMonitoringData().getSubscriberErrorCount()));

                FabricEventTimer.manualUpdateEventProcessTime(eventData.getTopic(),
                        eventData.getMonitoringData().getElapsedTimeInMilliseconds(), additionalEventInfo);

            }
        }
    }

    /**
     * A blank or missing type is reported as "Custom".
     */
    private static String getEventType(EventData eventData) {
        return StringUtils.isNotBlank(eventData.getType()) ? eventData.getType()
                : "Custom";
    }

    /**
     * Private so no instance is created; every member is static.
     */
    private EventMonitoringUtils() {
    }
}
