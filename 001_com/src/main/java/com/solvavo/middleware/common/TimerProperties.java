package com.solvavo.middleware.common;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the background timer.
 */
public final class TimerProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /** Milliseconds before the first tick. */
    public static final TimerProperties<Long> TIMER_DELAY = new TimerProperties<>("TIMER_DELAY", Long.class, 10000L);
    /** Milliseconds between ticks. */
    public static final TimerProperties<Long> TIMER_PERIOD = new TimerProperties<>("TIMER_PERIOD", Long.class, 30000L);
    /** This node's id in the admin database. */
    public static final TimerProperties<String> NODE_ID = new TimerProperties<>("NODE_ID", String.class, null);

    private TimerProperties(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }
}
