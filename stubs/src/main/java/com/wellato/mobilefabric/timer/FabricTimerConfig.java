package com.wellato.mobilefabric.timer;

/*
 * Stand-in for the shared library's timer settings: whether timers count, the time at which a
 * call counts as slow and the reporter's period.
 */
public final class FabricTimerConfig {

    private static volatile boolean enabled = true;
    private static volatile int thresholdInMilliSeconds;
    private static volatile int reporterPollingPeriodInMinutes = 1;

    private FabricTimerConfig() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static int getThresholdInMilliSeconds() {
        return thresholdInMilliSeconds;
    }

    public static void setThresholdInMilliSeconds(int value) {
        thresholdInMilliSeconds = value;
    }

    public static int getReporterPollingPeriodInMinutes() {
        return reporterPollingPeriodInMinutes;
    }

    public static void setReporterPollingPeriodInMinutes(int value) {
        reporterPollingPeriodInMinutes = value;
    }
}
