package com.wellato.mobilefabric.exceptions;

/*
 * Stand-in for the shared library's unchecked exception with an error code.
 */
public class MobileFabricRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private final String code;

    public MobileFabricRuntimeException(String message, String code) {
        this(message, code, null);
    }

    public MobileFabricRuntimeException(String message, String code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
