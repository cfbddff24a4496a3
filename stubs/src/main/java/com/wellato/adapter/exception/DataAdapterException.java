package com.wellato.adapter.exception;

/*
 * Stand-in for the adapter library's failure of a call (its error code is not kept).
 */
public class DataAdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataAdapterException(String errorCode, String message, Throwable cause) {
        super(message, cause);
    }
}
