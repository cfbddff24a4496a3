package com.solvavo.middleware.registry;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

/**
 * An app definition that cannot be read, or a request for an app, service or object that is not
 * published.
 */
public class AppRegistryException extends MiddlewareException {

    private static final long serialVersionUID = 1L;

    /** Creates the exception. */
    public AppRegistryException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Creates the exception with the status's message. */
    public AppRegistryException(Opstatus opstatus, Object... args) {
        super(opstatus, args);
    }
}
