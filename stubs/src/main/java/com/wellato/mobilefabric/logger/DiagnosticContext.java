package com.wellato.mobilefabric.logger;

import org.apache.logging.log4j.ThreadContext;

/*
 * Stand-in for the shared library's diagnostic context: the stage name and request id in the log context.
 */
public final class DiagnosticContext {

    private DiagnosticContext() {
    }

    public static void removeStageName() {
        ThreadContext.remove("stageName");
    }

    public static void setRequestId(String requestId) {
        ThreadContext.put("requestId", requestId);
    }

    /** Clears the thread's whole log context. */
    public static void remove() {
        ThreadContext.clearMap();
    }

    public static String getRequestId() {
        return ThreadContext.get("requestId");
    }
}
