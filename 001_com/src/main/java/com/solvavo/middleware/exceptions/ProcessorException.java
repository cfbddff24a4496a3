package com.solvavo.middleware.exceptions;

/**
 * A failure of a processor of the data controller.
 */
public class ProcessorException extends MiddlewareException {

    private static final long serialVersionUID = 1L;

    /** Creates the exception with the status's message. */
    public ProcessorException(Opstatus opstatus) {
        super(opstatus);
    }

    /** Creates the exception with a cause. */
    public ProcessorException(Throwable cause, Opstatus opstatus) {
        super(cause, opstatus, new Object[] { cause.getMessage() });
    }
}
