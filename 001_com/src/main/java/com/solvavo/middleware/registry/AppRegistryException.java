package com.solvavo.middleware.registry;

/**
 * An app definition that cannot be read.
 */
public class AppRegistryException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Creates the exception. */
    public AppRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
