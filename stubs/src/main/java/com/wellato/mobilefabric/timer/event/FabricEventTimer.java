package com.wellato.mobilefabric.timer.event;

import com.wellato.mobilefabric.timer.TimerStats;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in for the shared library's event timer: logs the queue and process times it is given and
 * counts them (timers "queue/<name>" and "process/<topic>") for the event timer reporter.
 */
public final class FabricEventTimer {

    private static final Logger LOGGER = LogManager.getLogger(FabricEventTimer.class);
    static final TimerStats STATS = new TimerStats();

    private FabricEventTimer() {
    }

    public static void manualUpdateEventQueueTime(String timerName, String topic, long millis) {
        LOGGER.info("Event queue time {} topic {}: {} ms", timerName, topic, millis);
        STATS.add("queue/" + timerName, millis);
    }

    public static void manualUpdateEventProcessTime(String topic, long millis, Map<String, String> info) {
        LOGGER.info("Event process time topic {}: {} ms {}", topic, millis, info);
        STATS.add("process/" + topic, millis);
    }
}
