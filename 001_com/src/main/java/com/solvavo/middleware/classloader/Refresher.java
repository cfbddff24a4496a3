package com.solvavo.middleware.classloader;

/**
 * Reloads the middleware class loader.
 */
public interface Refresher {

    void refresh() throws com.solvavo.middleware.exceptions.MiddlewareException;
}
