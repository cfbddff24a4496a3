package com.solvavo.middleware.classloader;

/**
 * Keeps the observers of the middleware class loader.
 */
public interface MiddlewareClassloaderNotifier {

    /** Registers the observer; it is told onInit at once when the jars are loaded. */
    void register(MiddlewareClassloaderObserver observer);

    void unregister(MiddlewareClassloaderObserver observer);
}
