package com.solvavo.middleware.classloader;

/**
 * Told when the middleware class loader has loaded its jars and before it drops them.
 */
public interface MiddlewareClassloaderObserver {

    void onInit();

    void onDestroy();
}
