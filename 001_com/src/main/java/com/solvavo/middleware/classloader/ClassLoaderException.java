package com.solvavo.middleware.classloader;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

/**
 * The exception thrown when no ClassLoader instance is found for a module
 */
public class ClassLoaderException extends MiddlewareException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries the module name with the CLASS_LOADER_NOT_FOUND opstatus.
     */
    public ClassLoaderException(String moduleName) {
        super(Opstatus.CLASS_LOADER_NOT_FOUND, moduleName);
    }
}
