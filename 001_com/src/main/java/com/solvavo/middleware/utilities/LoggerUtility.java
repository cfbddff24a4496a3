package com.solvavo.middleware.utilities;

import com.solvavo.middleware.config.LoggerProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logging helpers of the device log endpoint.
 */
public final class LoggerUtility {

    /** Header that tells the client the log level to send its logs at. */
    public static final String CLIENT_LOG_LEVEL_HEADER = "X-Client-Log-Level";

    private LoggerUtility() {
    }

    /** Adds the setting CLIENT_LOG_LEVEL to the response as the header X-Client-Log-Level. */
    public static void addClientLogLevelInResponseHeader(HttpServletRequest request, HttpServletResponse response) {
        response.setHeader(CLIENT_LOG_LEVEL_HEADER, LoggerProperties.CLIENT_LOG_LEVEL.getFromConfig());
    }
}
