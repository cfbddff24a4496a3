package com.wellato.middleware.db.exceptions;

/**
 * A failure of the database layer.
 */
public class DatabaseException extends Exception {

    private static final long serialVersionUID = 1L;
}
