package com.wellato.mapper.exception;

/*
 * Stand-in for the mapper library's unchecked exception: a node refused an operation or could not
 * read its value.
 */
public class MapperRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MapperRuntimeException(String message) {
        super(message);
    }

    public MapperRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
