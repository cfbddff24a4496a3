/*
 * Resolves keys for the systemconfig Log4j2 lookup. A non-blank value from the general
 * configuration wins. Otherwise the log file name and location are derived from server or SPA
 * settings, and then three other logger properties are read from their own configuration. The
 * event-aware lookup ignores the event and delegates to the key-only form.
 */
package com.solvavo.middleware.logger;

import static com.solvavo.middleware.common.ServerProperties.CONTEXT_PATH;
import static com.solvavo.middleware.common.ServerProperties.IS_SPA_WEB_APP;
import static com.solvavo.middleware.config.LoggerProperties.SERVER_LOGGER_JNDI_NAME;
import static com.solvavo.middleware.config.LoggerProperties.SERVER_LOG_FILE_NAME;
import static com.solvavo.middleware.config.LoggerProperties.SERVER_LOG_LEVEL;
import static com.solvavo.middleware.config.LoggerProperties.SERVER_LOG_LOCATION;
import static com.solvavo.middleware.config.LoggerProperties.SERVER_LOG_OPTION;
import static com.solvavo.middleware.config.LoggerProperties.SPA_LOG_LOCATION;

import com.solvavo.middleware.config.LoggerProperties;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.lookup.StrLookup;

/**
 * Log4j2 lookup that reads custom configuration properties, falling back to the logger and server
 * properties for a few known keys.
 **/
@Plugin(name = "systemconfig", category = "Lookup")
public class SystemConfigLookup implements StrLookup {

    @Override
    public String lookup(final LogEvent event, final String key) {
        return lookup(key);
    }

    @Override
    public String lookup(final String key) {
        String configValue = ConfigUtility.getProperty(key);
        if (StringUtils.isNotBlank(configValue)) {
            return configValue;
        } else if (SERVER_LOG_FILE_NAME.nameEquals(key)) {
            return getLogFileName();
        } else if (SERVER_LOG_LOCATION.nameEquals(key)) {
            return getLogLocation();
        }
        // These run after the file name and location checks, so those two keys always keep their
        // derived values; the matching property's value is cast to String.
        for (LoggerProperties property : Arrays.asList(SERVER_LOG_OPTION, SERVER_LOG_LEVEL, SERVER_LOGGER_JNDI_NAME)) {
            if (property.nameEquals(key)) {
                return (String) property.getFromConfig();
            }
        }
        // An unmatched key returns whatever ConfigUtility gave, so a blank string stays blank
        // rather than turning into null.
        return configValue;
    }

    private static String getLogLocation() {
        boolean isSpaWebApp = IS_SPA_WEB_APP.getFromConfig();
        String logFileLocation = isSpaWebApp ?
                SPA_LOG_LOCATION.getFromConfig() :
                SERVER_LOG_LOCATION.getFromConfig();
        // The pattern matches one literal backslash and swaps each for a forward slash, e.g.
        // C:\logs\app becomes C:/logs/app.
        return logFileLocation.replaceAll("\\\\", "/");
    }

    private static String getLogFileName() {
        boolean isSpaWebApp = IS_SPA_WEB_APP.getFromConfig();
        if (isSpaWebApp) {
            String contextPath = CONTEXT_PATH.getFromConfig();
            // With no context path the name defaults to SPA; slashes at either end are stripped,
            // so /shop gives shop-middleware.log.
            contextPath = contextPath == null ? "SPA" : contextPath;
            return StringUtils.strip(contextPath, "/") + "-middleware.log";
        } else {
            return LoggerProperties.SERVER_SERVICES_LOG_FILE_NAME.getFromConfig();
        }
    }
}
