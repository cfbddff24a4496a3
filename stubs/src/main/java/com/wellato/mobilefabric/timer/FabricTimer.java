package com.wellato.mobilefabric.timer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

/*
 * Stand-in for the shared library's timers: totals and counts per timer name, in memory.
 */
public final class FabricTimer implements AutoCloseable {

    private static final Map<String, LongAdder> TOTALS = new ConcurrentHashMap<>();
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
        TOTALS.computeIfAbsent(category + "/" + name, k -> new LongAdder()).add(millis);
    }

    public static void manualUpdate(FabricTimerCategory category, String name, String parent, long millis,
            boolean isError, Map<String, String> info) {
        manualUpdate(category, name, parent, millis);
    }

    public static long getTotal(FabricTimerCategory category, String name) {
        LongAdder total = TOTALS.get(category + "/" + name);
        return total == null ? 0 : total.sum();
    }
}
