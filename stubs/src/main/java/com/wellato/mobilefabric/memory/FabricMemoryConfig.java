package com.wellato.mobilefabric.memory;

/*
 * Stand-in for the shared library's memory monitoring settings.
 */
public final class FabricMemoryConfig {

    private static volatile boolean enabled = true;
    private static volatile int reporterPollingPeriodInMinutes = 1;

    private FabricMemoryConfig() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static int getReporterPollingPeriodInMinutes() {
        return reporterPollingPeriodInMinutes;
    }

    public static void setReporterPollingPeriodInMinutes(int value) {
        reporterPollingPeriodInMinutes = value;
    }
}
