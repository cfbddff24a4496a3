/*
 * Exception type for failures in custom code: both constructors pass an Opstatus error and its
 * message parameters to MiddlewareException, and one also attaches a root cause.
 */
package com.solvavo.middleware.appservices.custom.processors.exception;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

public class FabricCustomCodeException extends MiddlewareException {

    /** DO NOT MODIFY THIS VARIABLE */
    private static final long serialVersionUID = -6705582510705208466L;

    public FabricCustomCodeException(Opstatus error, Object... params) {
        super(error, params);
    }

    public FabricCustomCodeException(Throwable rootException, Opstatus error, Object... params) {
        super(rootException, error, params);
    }
}
