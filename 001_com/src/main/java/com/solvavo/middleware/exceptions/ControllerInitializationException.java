package com.solvavo.middleware.exceptions;

/**
 * The data controller could not be initialised.
 */
public class ControllerInitializationException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Creates the exception. */
    public ControllerInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
