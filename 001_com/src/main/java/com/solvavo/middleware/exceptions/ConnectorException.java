package com.solvavo.middleware.exceptions;

/**
 * A failure of a connector.
 */
public class ConnectorException extends MiddlewareException {

    private static final long serialVersionUID = 1L;
    private final String errorCode;
    private final String connectorType;

    /** Creates the exception for a connector with the status's message. */
    public ConnectorException(String connectorName, Throwable cause, Opstatus opstatus, Object... args) {
        super(cause, opstatus, args);
        this.errorCode = opstatus.getCodeAsString();
        this.connectorType = connectorName;
    }

    /** Creates the exception for a connector with the status's message and no cause. */
    public ConnectorException(String connectorName, Opstatus opstatus) {
        super(opstatus);
        this.errorCode = opstatus.getCodeAsString();
        this.connectorType = connectorName;
    }

    /** Creates the exception for a connector with the status's message; the backend's HTTP status is not kept. */
    public ConnectorException(String connectorName, int httpStatusCode, Opstatus opstatus, String detail) {
        super(opstatus, detail);
        this.errorCode = opstatus.getCodeAsString();
        this.connectorType = connectorName;
    }

    /** Creates the exception with the code and message of an error the backend reported (HTTP status not kept). */
    public ConnectorException(String connectorName, String errorCode, String errorMessage, int httpStatusCode,
            Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.connectorType = connectorName;
    }

    /** @return the error code as text */
    public String getErrorCode() {
        return errorCode;
    }

    /** @return the connector (or pre/post processor) that failed, as named when thrown */
    public String getConnectorType() {
        return connectorType;
    }
}
