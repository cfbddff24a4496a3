package com.solvavo.middleware.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The metrics of one request, by name.
 */
public class MetricsBean {

    private final Map<String, Long> values = new ConcurrentHashMap<>();
    private final Map<String, Object> params = new ConcurrentHashMap<>();

    /** Adds to the named value. */
    public void incrementParamValue(String name, long amount) {
        values.merge(name, amount, Long::sum);
    }

    /** Sets the named param (a null value removes it). */
    public void addParam(String name, Object value) {
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
    }
}
