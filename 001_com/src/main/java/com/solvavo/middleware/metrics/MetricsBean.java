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

    /** @return the named value, 0 when never set */
    public long getParamValue(String name) {
        return values.getOrDefault(name, 0L);
    }

    /** Sets the named param (a null value removes it). */
    public void addParam(String name, Object value) {
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
    }

    /** @return the named param, or null */
    public Object getParam(String name) {
        return params.get(name);
    }
}
