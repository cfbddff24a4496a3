package com.solvavo.middleware.exceptions;

/**
 * Error codes with their message patterns.
 */
public enum Opstatus {
    TENANT_SQL_ERROR(8001, "Database error while loading the tenant: {0}"),
    TENANT_NOT_EXIST(8002, "Tenant {0} does not exist"),
    CLASS_LOADER_NOT_FOUND(8003, "No class loader for module {0}"),
    CONNECTOR_LOADING_CLASS_FAILED(8004, "Unable to load class {0} of service {1}");

    private final int code;
    private final String message;

    Opstatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /** @return the code as text */
    public String getCodeAsString() {
        return String.valueOf(code);
    }

    /** @return the message with the arguments filled in */
    public String getMessage(Object... args) {
        return java.text.MessageFormat.format(message, args);
    }
}
