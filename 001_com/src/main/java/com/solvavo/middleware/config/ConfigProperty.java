package com.solvavo.middleware.config;

import com.solvavo.middleware.utilities.ConfigUtility;

/**
 * A named setting with its type and default value, read through {@link ConfigUtility}.
 *
 * @param <T> the value type (String, Boolean, Integer or Long)
 */
public class ConfigProperty<T> {

    private final String name;
    private final Class<T> type;
    private final T defaultValue;

    /**
     * @param name the setting's key
     * @param type the value type
     * @param defaultValue the value used when the setting is absent
     */
    public ConfigProperty(String name, Class<T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /** @return the setting's key */
    public String getName() {
        return name;
    }

    /** @return the default value */
    public T getDefaultValue() {
        return defaultValue;
    }

    /** @return the configured value converted to the type, else the default value */
    public T getFromConfig() {
        String value = ConfigUtility.getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        if (type == Boolean.class) {
            return type.cast(Boolean.valueOf(value));
        }
        if (type == Integer.class) {
            return type.cast(Integer.valueOf(value));
        }
        if (type == Long.class) {
            return type.cast(Long.valueOf(value));
        }
        return type.cast(value);
    }

    /** @return whether the value is set: not null and, for text, not blank */
    public boolean validate(T value) {
        return value != null && !(value instanceof String && ((String) value).trim().isEmpty());
    }
}
