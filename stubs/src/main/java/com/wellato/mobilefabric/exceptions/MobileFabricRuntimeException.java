package com.wellato.mobilefabric.exceptions;

/*
 * Stand-in for the shared library's unchecked exception; the error code it is given is not kept.
 */
public class MobileFabricRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MobileFabricRuntimeException(String message, String code) {
        this(message, code, null);
    }

    public MobileFabricRuntimeException(String message, String code, Throwable cause) {
        super(message, cause);
    }
}
