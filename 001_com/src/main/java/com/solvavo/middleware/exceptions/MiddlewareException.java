package com.solvavo.middleware.exceptions;

/**
 * A failure of the server with its status.
 */
public class MiddlewareException extends Exception {

    private static final long serialVersionUID = 1L;
    private final Opstatus opstatus;

    /** Creates the exception with the status's message. */
    public MiddlewareException(Opstatus opstatus, Object... args) {
        super(opstatus.getMessage(args));
        this.opstatus = opstatus;
    }

    /** Creates the exception with a cause. */
    public MiddlewareException(Throwable cause, Opstatus opstatus, Object[] args) {
        super(opstatus.getMessage(args), cause);
        this.opstatus = opstatus;
    }

    /** Creates the exception with a message and no status. */
    protected MiddlewareException(String message, Throwable cause) {
        super(message, cause);
        this.opstatus = null;
    }

    /** @return the status, or null when the error came with its own code */
    public Opstatus getOpstatus() {
        return opstatus;
    }
}
