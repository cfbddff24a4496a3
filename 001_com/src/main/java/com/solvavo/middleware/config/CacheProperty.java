package com.solvavo.middleware.config;

/**
 * A cache setting.
 *
 * @param <T> the value type
 */
public class CacheProperty<T extends Comparable<T>> extends ConfigProperty<T> {

    /** @see ConfigProperty#ConfigProperty(String, Class, Object) */
    public CacheProperty(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }
}
