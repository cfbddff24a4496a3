package com.wellato.mobilefabric.logger;

import org.apache.logging.log4j.ThreadContext;

/*
 * Stand-in for the shared library's diagnostic context: the stage name in the log context.
 */
public final class DiagnosticContext {

    private DiagnosticContext() {
    }

    public static void removeStageName() {
        ThreadContext.remove("stageName");
    }
}
