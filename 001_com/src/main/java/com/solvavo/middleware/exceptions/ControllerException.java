package com.solvavo.middleware.exceptions;

/**
 * The data controller could not serve a request.
 */
public class ControllerException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Creates the exception. */
    public ControllerException(String message) {
        super(message);
    }
}
