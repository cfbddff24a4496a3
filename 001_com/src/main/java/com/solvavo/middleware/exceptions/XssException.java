package com.solvavo.middleware.exceptions;

/**
 * A request carries a value that is refused as unsafe.
 */
public class XssException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Creates the exception. */
    public XssException(String message) {
        super(message);
    }
}
