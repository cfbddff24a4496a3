/*
 * Holds the single CustomBackendRequestProvider found by annotation scanning and keeps it in step
 * with the class-loader lifecycle. The provider is loaded at construction and again on onInit, and
 * set to null on onDestroy. Callers of getCustomDataProvider must therefore expect null between a
 * destroy and the next init.
 */
package com.solvavo.middleware.servlet;

import com.solvavo.middleware.classloader.MiddlewareClassloaderFactory;
import com.solvavo.middleware.classloader.MiddlewareClassloaderObserver;
import com.solvavo.middleware.common.CustomBackendRequestProvider;
import com.solvavo.middleware.servlet.utils.AnnotationParsingUtil;

public class KonyCustomDataProviderManager implements MiddlewareClassloaderObserver {

    /**
     * Created eagerly when the class loads, so the constructor's scan and observer registration
     * happen at that point.
     */
    private static final KonyCustomDataProviderManager INSTANCE = new KonyCustomDataProviderManager();

    private CustomBackendRequestProvider customBackendRequestProvider;

    public KonyCustomDataProviderManager() {
        loadCustomDataProvider();
        MiddlewareClassloaderFactory.getClassLoaderManager().register(this);
    }

    public static KonyCustomDataProviderManager getInstance() {
        return INSTANCE;
    }

    public CustomBackendRequestProvider getCustomDataProvider() {
        return customBackendRequestProvider;
    }

    @Override
    public void onInit() {
        loadCustomDataProvider();
    }

    @Override
    public void onDestroy() {
        // The provider stays null until the next onInit reloads it.
        customBackendRequestProvider = null;
    }

    private void loadCustomDataProvider() {
        customBackendRequestProvider = AnnotationParsingUtil.loadCustomDataProviderByAnnotation();
    }

}
