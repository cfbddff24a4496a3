/*
 * Declares tenant and cache settings as typed constants, each a key, a value type and a default. A
 * caller reads one with getFromConfig, which trims the configured text and converts it to that
 * type, or returns the default when the setting is absent.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of tenants and their caches.
 */
public final class TenantProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /** Minutes the timer waits for one batch of notifications. */
    public static final TenantProperties<Integer> TIMER_THREAD_TIMEOUT = new TenantProperties<>(
            "TIMER_THREAD_TIMEOUT", Integer.class, 5);
    /**
     * Integer settings like this one are parsed with Integer.valueOf, so a configured value that
     * is not a whole number throws NumberFormatException rather than falling back to 100.
     */
    public static final TenantProperties<Integer> TENANT_LRU_CACHE_EVICTION_LIMIT = new TenantProperties<>(
            "TENANT_LRU_CACHE_EVICTION_LIMIT", Integer.class, 100);
    public static final TenantProperties<Integer> APP_LRU_CACHE_EVICTION_LIMIT = new TenantProperties<>(
            "APP_LRU_CACHE_EVICTION_LIMIT", Integer.class, 100);
    public static final TenantProperties<Integer> APP_WORKFLOW_LRU_CACHE_EVICTION_LIMIT = new TenantProperties<>(
            "APP_WORKFLOW_LRU_CACHE_EVICTION_LIMIT", Integer.class, 100);
    public static final TenantProperties<Integer> NS_JS_MONITOR_THREAD_POOL_SIZE = new TenantProperties<>(
            "NS_JS_MONITOR_THREAD_POOL_SIZE", Integer.class, 4);
    public static final TenantProperties<Integer> NS_JS_MONITOR_CPU_LIMIT = new TenantProperties<>(
            "NS_JS_MONITOR_CPU_LIMIT", Integer.class, 5000);
    /**
     * The default is 50 * 1024 * 1024 = 52428800.
     */
    public static final TenantProperties<Integer> NS_JS_MONITOR_MEMORY_LIMIT = new TenantProperties<>(
            "NS_JS_MONITOR_MEMORY_LIMIT", Integer.class, 50 * 1024 * 1024);
    public static final TenantProperties<String> NS_JS_ALLOWED_CLASSES = new TenantProperties<>(
            "NS_JS_ALLOWED_CLASSES", String.class, null);

    /**
     * Private, so these constants are the only instances.
     */
    private TenantProperties(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }
}
