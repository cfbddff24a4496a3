package com.solvavo.middleware.exceptions;

/**
 * A failure of a connector.
 */
public class ConnectorException extends MiddlewareException {

    private static final long serialVersionUID = 1L;

    /** Creates the exception for a connector with the status's message. */
    public ConnectorException(String connectorName, Throwable cause, Opstatus opstatus, Object... args) {
        super(cause, opstatus, args);
    }
}
