package com.solvavo.middleware.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads properties files.
 */
public final class PropertiesHelper {

    private static final Logger LOGGER = LogManager.getLogger(PropertiesHelper.class);

    private PropertiesHelper() {
    }

    /** @return the properties of the stream, which is closed; what was read before a failure */
    public static Properties loadQuietlyAndCloseStream(InputStream in) {
        Properties properties = new Properties();
        try (InputStream stream = in) {
            properties.load(stream);
        } catch (IOException e) {
            LOGGER.warn("Unable to read properties", e);
        }
        return properties;
    }
}
