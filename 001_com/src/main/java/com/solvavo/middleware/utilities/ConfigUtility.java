package com.solvavo.middleware.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.logging.log4j.LogManager;

/**
 * Reads settings. A key is looked up, in order, among the values added at run time, the system
 * properties, the admin database's config rows and the settings file {@code middleware.properties}
 * on the class path. {@code ${name}} in a value is replaced by the system property of that name.
 */
public final class ConfigUtility {

    private static final String SETTINGS_FILE = "middleware.properties";
    private static final Properties FILE_SETTINGS = loadSettingsFile();
    private static final Map<String, Object> RUNTIME_SETTINGS = new ConcurrentHashMap<>();
    private static volatile Map<String, String> databaseSettings = Collections.emptyMap();

    private ConfigUtility() {
    }

    /** @return the value of the setting, or null */
    public static String getProperty(String key) {
        Object value = RUNTIME_SETTINGS.get(key);
        if (value != null) {
            return value.toString();
        }
        String text = System.getProperty(key);
        if (text == null) {
            text = databaseSettings.get(key);
        }
        if (text == null) {
            text = FILE_SETTINGS.getProperty(key);
        }
        return text == null ? null : StrSubstitutor.replaceSystemProperties(text);
    }

    /** @return the value of the setting, or the given default */
    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    /** @return the setting as a boolean ("true" in any case), or the given default when unset */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /** Sets a value at run time; it takes precedence over every other source. */
    public static void addPropertyInMapConfiguration(String key, Object value) {
        RUNTIME_SETTINGS.put(key, value);
    }

    /** Replaces the settings read from the admin database's config rows. */
    public static void setDatabaseConfiguration(Map<String, String> settings) {
        databaseSettings = Collections.unmodifiableMap(settings);
    }

    private static Properties loadSettingsFile() {
        Properties properties = new Properties();
        try (InputStream in = ConfigUtility.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            // No logger field: a logger made while the settings are read would start log4j2,
            // whose configuration reads them (SystemConfigLookup).
            LogManager.getLogger(ConfigUtility.class).error("Unable to read the settings file {}", SETTINGS_FILE, e);
        }
        return properties;
    }
}
