package com.solvavo.middleware.exceptions;

/**
 * A failure to get what a service needs from the identity gateway (its backend tokens).
 */
public class MBaaSException extends MiddlewareException {

    private static final long serialVersionUID = 1L;

    /** Creates the exception with the status's message. */
    public MBaaSException(Opstatus opstatus) {
        super(opstatus);
    }
}
