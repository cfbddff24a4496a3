package com.wellato.mobilefabric.timer;

import java.util.Map;

/*
 * Stand-in for the shared library's timers: calls and their times per timer name, in memory,
 * written by the timer reporter (FabricTimerReporterController).
 */
public final class FabricTimer implements AutoCloseable {

    static final TimerStats STATS = new TimerStats();
    private final FabricTimerCategory category;
    private final String name;
    private final String parent;
    private final long start = System.nanoTime();
    private long elapsed = -1;

    private FabricTimer(FabricTimerCategory category, String name, String parent) {
        this.category = category;
        this.name = name;
        this.parent = parent;
    }

    public static FabricTimer startNew(FabricTimerCategory category, String name, String parent) {
        return new FabricTimer(category, name, parent);
    }

    @Override
    public void close() {
        if (elapsed < 0) {
            elapsed = (System.nanoTime() - start) / 1_000_000;
            manualUpdate(category, name, parent, elapsed);
        }
    }

    public long getElapsedTimeInMilliseconds() {
        return elapsed;
    }

    public String getTimerName() {
        return name;
    }

    public static void manualUpdate(FabricTimerCategory category, String name, String parent, long millis) {
        STATS.add(category + "/" + name, millis);
    }

    public static void manualUpdate(FabricTimerCategory category, String name, String parent, long millis,
            boolean isError, Map<String, String> info) {
        manualUpdate(category, name, parent, millis);
    }
}
