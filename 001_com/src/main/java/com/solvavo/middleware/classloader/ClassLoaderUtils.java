/*
 * Creates an instance of a named class from a given jar module through the shared class loader
 * manager. A MiddlewareException from the manager is rethrown as a ConnectorException carrying the
 * class name and service id.
 */
package com.solvavo.middleware.classloader;

import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ClassLoaderUtils {

    private static final Logger LOGGER = LogManager.getLogger(ClassLoaderUtils.class);

    private ClassLoaderUtils() {
    }

    public static <T> T getCustomClassInstance(final String serviceId, final String jarModule, final String className)
            throws ConnectorException {
        LOGGER.debug("Inside getCustomClassInstance().");
        T customClassInstance = null;
        try {
            // The first call anywhere lazily builds the manager through the factory.
            customClassInstance = MiddlewareClassloaderFactory.getClassLoaderManager().getInstance(className, jarModule);
        } catch (MiddlewareException ex) {
            // serviceId is not used for loading; it only goes into the error so the failing
            // service can be identified.
            throw new ConnectorException("Java Connector", ex, Opstatus.CONNECTOR_LOADING_CLASS_FAILED, className,
                    serviceId);
        }

        return customClassInstance;
    }
}
