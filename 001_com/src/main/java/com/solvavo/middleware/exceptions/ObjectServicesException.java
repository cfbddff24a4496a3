package com.solvavo.middleware.exceptions;

/**
 * A request to an object service that cannot be served.
 */
public class ObjectServicesException extends MiddlewareException {

    private static final long serialVersionUID = 1L;

    /** Creates the exception with the status's message. */
    public ObjectServicesException(Opstatus opstatus, Object... args) {
        super(opstatus, args);
    }
}
