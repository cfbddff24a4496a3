package com.solvavo.middleware.common;

import java.util.function.Supplier;

import org.apache.logging.log4j.ThreadContext;

/**
 * Adds values to the logging context of the current request.
 */
public final class DiagnosticContextHelper {

    private DiagnosticContextHelper() {
    }

    /** Puts the supplied value under the key of the logging context. */
    public static void logCustomDiagnosticContext(String key, Supplier<String> value) {
        ThreadContext.put(key, value.get());
    }
}
