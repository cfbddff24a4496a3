package com.wellato.mobilefabric.timer.event;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in for the shared library's event timer: logs the queue and process times it is given.
 */
public final class FabricEventTimer {

    private static final Logger LOGGER = LogManager.getLogger(FabricEventTimer.class);

    private FabricEventTimer() {
    }

    public static void manualUpdateEventQueueTime(String timerName, String topic, long millis) {
        LOGGER.info("Event queue time {} topic {}: {} ms", timerName, topic, millis);
    }

    public static void manualUpdateEventProcessTime(String topic, long millis, Map<String, String> info) {
        LOGGER.info("Event process time topic {}: {} ms {}", topic, millis, info);
    }
}
