package com.wellato.mobilefabric.timer.event;

import com.wellato.mobilefabric.timer.TimerStats;

import java.util.Map;

/*
 * Stand-in for the shared library's event timers: the time events wait in their queue (timer
 * "queue/<name>") and take to be processed (timer "process/<topic>").
 */
public final class FabricEventTimer {

    static final TimerStats STATS = new TimerStats();

    private FabricEventTimer() {
    }

    public static void manualUpdateEventQueueTime(String name, String topic, long millis) {
        STATS.add("queue/" + name, millis);
    }

    public static void manualUpdateEventProcessTime(String topic, long millis, Map<String, String> info) {
        STATS.add("process/" + topic, millis);
    }
}
