package com.solvavo.middleware.utilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs without leaking request data.
 */
public final class MaskUtils {

    private static final Logger LOGGER = LogManager.getLogger(MaskUtils.class);

    private MaskUtils() {
    }

    /** Logs the message and the error's type and message; the stack trace only at debug level. */
    public static void maskTrace(String message, Throwable error) {
        LOGGER.error("{}: {}", message, error.toString());
        LOGGER.debug(message, error);
    }

    /** Logs the message with its error code as {@link #maskTrace(String, Throwable)} does. */
    public static void maskTrace(int code, String message, Throwable error) {
        maskTrace(code + " " + message, error);
    }

    /** Logs a value at debug level, masked unless trace level is on. */
    public static void logDebugWithMasking(String message, String name, String value) {
        LOGGER.debug("{} {}: {}", message, name, LOGGER.isTraceEnabled() ? value : MiddlewareUtils.maskString(value));
    }
}
