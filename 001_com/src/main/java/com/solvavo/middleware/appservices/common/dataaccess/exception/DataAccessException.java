package com.solvavo.middleware.appservices.common.dataaccess.exception;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

/**
 * A failure of an object service's data access.
 */
public class DataAccessException extends MiddlewareException {

    private static final long serialVersionUID = 1L;

    /** Creates the exception with the status's message. */
    public DataAccessException(Opstatus opstatus, Object... args) {
        super(opstatus, args);
    }

    /** Creates the exception for its cause, with the cause's message. */
    public DataAccessException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
