/*
 * Fixed set of typed configuration keys for monitoring, each pairing a config name with a value
 * type and a default. The constructor is private, so these constants are the only instances.
 * Values are read through getFromConfig from ConfigProperty, and T must be Comparable. The
 * booleans and integers tune performance and environment monitoring, and the strings name metrics
 * tables and service details.
 */
package com.solvavo.middleware.monitoring;

import com.solvavo.middleware.config.ConfigProperty;

public final class MonitoringProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /**
     * Performance measurement is on unless configured otherwise.
     */
    public static final MonitoringProperties<Boolean> ENABLE_PERF_MEASUREMENT = new MonitoringProperties<>(
            "KONY_SERVER_PERF_MEASUREMENT", Boolean.class, true);
    public static final MonitoringProperties<Integer> REPORTING_INTERVAL_FOR_PERF_MEASUREMENT = new MonitoringProperties<>(
            "KONY_SERVER_PERF_MEASUREMENT_REPORTING_INTERVAL", Integer.class, 1); //1 min
    public static final MonitoringProperties<Integer> THRESHOLD_FOR_PERF_MEASUREMENT = new MonitoringProperties<>(
            "KONY_SERVER_PERF_MEASUREMENT_THRESHOLD", Integer.class, 100); //100 ms
    /**
     * Defaults to "child" when not configured.
     */
    public static final MonitoringProperties<String> PARENT_TIMER_NAME = new MonitoringProperties<>(
            "PARENT_TIMER_NAME", String.class, "child");
    /**
     * This property and the five after it default to null, so a read returns null when the value
     * is absent.
     */
    public static final MonitoringProperties<String> SERVICE_NAME = new MonitoringProperties<>(
            "service_name", String.class, null);
    public static final MonitoringProperties<String> SERVICE_VERSION = new MonitoringProperties<>(
            "service_version", String.class, null);
    public static final MonitoringProperties<String> OPERATION_NAME = new MonitoringProperties<>(
            "operation_name", String.class, null);
    public static final MonitoringProperties<String> SERVICE_TYPE = new MonitoringProperties<>(
            "service_type", String.class, null);
    public static final MonitoringProperties<String> VERB = new MonitoringProperties<>(
            "verb", String.class, null);
    public static final MonitoringProperties<String> SERVICE_CATEGORY = new MonitoringProperties<>(
            "service_category", String.class, null);
    /**
     * The key and the default are the same string.
     */
    public static final MonitoringProperties<String> SERVER_TIMER_METRICS_TABLE_NAME_PREFIX = new MonitoringProperties<>(
            "server_timer_metrics_day", String.class, "server_timer_metrics_day");
    public static final MonitoringProperties<String> PARENT_SERVICE_NAME = new MonitoringProperties<>(
            "parent_service_name", String.class, "parent_service_name");
    /**
     * Unlike the timer and event prefixes, the key and the default here are different strings.
     */
    public static final MonitoringProperties<String> SERVER_ENVIRONMENT_METRICS_TABLE_NAME_PREFIX = new MonitoringProperties<>(
            "server_env_metrics_day", String.class, "server_perf_metrics_day");
    public static final MonitoringProperties<Boolean> ENABLE_ENVIRONMENT_MONITORING = new MonitoringProperties<>(
            "KONY_SERVER_ENVIRONMENT_MONITORING", Boolean.class, true);
    public static final MonitoringProperties<Integer> ENVIRONMENT_MONITORING_REPORTING_INTERVAL = new MonitoringProperties<>(
            "KONY_SERVER_ENVIRONMENT_MONITORING_REPORTING_INTERVAL", Integer.class, 1); //1 min
    /**
     * Defaults to true.
     */
    public static final MonitoringProperties<Boolean> SHOW_ENVIRONMENT_MONITORING_DATA = new MonitoringProperties<>(
            "KONY_SERVER_SHOW_ENVIRONMENT_MONITORING_DATA", Boolean.class, true);
    /**
     * No default; reads null when unset.
     */
    public static final MonitoringProperties<String> SERVER_NODE_NAME = new MonitoringProperties<>(
            "KONY_SERVER_NODE_NAME", String.class, null);
    public static final MonitoringProperties<String> SERVER_EVENT_METRICS_TABLE_NAME_PREFIX = new MonitoringProperties<>(
            "server_event_metrics_day", String.class, "server_event_metrics_day");

    /**
     * Private, so no further properties can be created outside this class.
     */
    private MonitoringProperties(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }
}
