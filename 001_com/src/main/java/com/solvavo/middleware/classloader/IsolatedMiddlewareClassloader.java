/*
 * Class loader that reverses the usual lookup order: it searches its own URLs first and only falls
 * back to parent-first delegation when the class is not found there. Classes present in its URLs
 * therefore shadow copies visible to the parent.
 */
package com.solvavo.middleware.classloader;

import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IsolatedMiddlewareClassloader extends MiddlewareClassloader {

    private static final Logger LOGGER = LogManager.getLogger(IsolatedMiddlewareClassloader.class);

    public IsolatedMiddlewareClassloader(final URL[] customClassPathUrls, final ClassLoader parentClassLoader) {
        super(customClassPathUrls, parentClassLoader);
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {

        // A null result means the class was neither already defined by this loader nor found in
        // its URLs.
        Class<?> loadedClass = loadClassInCurrentClassLoader(name);
        if (loadedClass == null) {
            LOGGER.debug("Delegating the class look up to parent class loader.");
            // The superclass does standard parent-first delegation and, if that fails too, logs a
            // warning and rethrows ClassNotFoundException.
            loadedClass = super.loadClass(name);
        }
        return loadedClass;
    }

    private Class<?> loadClassInCurrentClassLoader(final String name) {
        Class<?> loadedClass = null;
        // First, check if the class has already been loaded
        synchronized (getClassLoadingLock(name)) {
            loadedClass = findLoadedClass(name);
            if (loadedClass == null) {
                LOGGER.debug("Loading the [{}] class for the first time.", name);
                try {
                    loadedClass = findClass(name);
                } catch (ClassNotFoundException e) {
                    LOGGER.debug("Look up failed in child respository for [{}] class", name);
                }
            }
        }
        return loadedClass;
    }

}
