package com.solvavo.middleware.connectors.dataadapter;

import com.solvavo.middleware.exceptions.ConnectorException;
import com.wellato.adapter.exception.DataAdapterException;

/**
 * Turns connector failures into the adapter library's failures.
 */
public final class DataAdapterExceptionHelper {

    private DataAdapterExceptionHelper() {
    }

    /** @return the failure with the connector's error code and message; the cause is the original */
    public static DataAdapterException getDataAdapterException(ConnectorException exception) {
        return new DataAdapterException(exception.getErrorCode(), exception.getMessage(), exception);
    }
}
