package com.wellato.adapter.exception;

/*
 * Stand-in for the adapter library's failure of a call, with its error code.
 */
public class DataAdapterException extends Exception {

    private static final long serialVersionUID = 1L;
    private final String errorCode;

    public DataAdapterException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
