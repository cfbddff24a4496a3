/*
 * Keeps the custom servlets loaded from annotations and JSON configuration, each mapped to its URL
 * patterns, and resolves a request's servlet path to one of them. As a class-loader observer it
 * loads servlets on onInit, then destroys and forgets them on onDestroy. Lookups run under the
 * class-loader manager's read lock and remember each path that matched in a weak, synchronized
 * cache. initialize must run before getInstance returns anything but null.
 */
package com.solvavo.middleware.servlet;

import com.solvavo.middleware.classloader.MiddlewareClassloaderFactory;
import com.solvavo.middleware.classloader.MiddlewareClassloaderObserver;
import com.solvavo.middleware.servlet.utils.AnnotationParsingUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mainly used to do custom servlet management.
 */
public final class KonyCompositeServletManager implements MiddlewareClassloaderObserver {

    private static final Logger LOGGER = LogManager.getLogger(KonyCompositeServletManager.class);

    /**
     * Maps each servlet instance to its configured URL patterns. loadServlets fills it and
     * onDestroy empties it. Its iteration order decides which servlet wins when several patterns
     * match one path.
     */
    private final Map<Servlet, String[]> servletMap = new HashMap<>();
    /**
     * Only matched paths are stored, so an unmatched path is scanned again on every request. The
     * weak keys let an entry go once its path string is no longer referenced anywhere else.
     */
    private final Map<String, Servlet> servletByRequestPath = Collections.synchronizedMap(new WeakHashMap<>());
    private final ServletConfig servletConfig;
    private static KonyCompositeServletManager instance;

    private KonyCompositeServletManager(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
        // Registering subscribes this instance to the class-loader manager's init and destroy
        // events.
        MiddlewareClassloaderFactory.getClassLoaderManager().register(this);
    }

    public static KonyCompositeServletManager getInstance() {
        return instance;
    }

    public static void initialize(ServletConfig servletConfig) {
        // Later calls keep the first instance and ignore the config they pass.
        if (instance == null) {
            instance = new KonyCompositeServletManager(servletConfig);
        }
    }

    public Servlet getConfiguredServletWithGivenPath(String requestServletPath) {
        LOGGER.info("Inside getConfiguredServletWithGivenPath()");
        // Returns early, without taking the lock, when no servlets are loaded.
        if (!isServletsConfigured()) {
            return null;
        }

        MiddlewareClassloaderFactory.getClassLoaderManager().acquireReadLock();
        try {
            // Read under the lock, so a servlet that onDestroy is destroying is never returned.
            Servlet cachedServlet = servletByRequestPath.get(requestServletPath);
            if (cachedServlet != null) {
                return cachedServlet;
            }

            Set<Map.Entry<Servlet, String[]>> configuredServlets = servletMap.entrySet();
            String[] configuredServeltPatterns;
            for (Map.Entry<Servlet, String[]> configuredServletEntry : configuredServlets) {
                configuredServeltPatterns = configuredServletEntry.getValue();
                // The first entry whose patterns match is cached and returned, and the scan stops
                // there.
                if (AnnotationParsingUtil.isRequestPatternMatchedWithConfigured(requestServletPath, configuredServeltPatterns)) {
                    LOGGER.info("request pattern matched with configured Servlet pattern");
                    servletByRequestPath.put(requestServletPath, configuredServletEntry.getKey());
                    return configuredServletEntry.getKey();
                }
            }
        } catch (Throwable e) {
            // A failure during matching is only logged and the method returns null, so
            // AbstractServlet falls back to its default dispatch.
            LOGGER.error("Exception while lokking up for servlets ", e);
        } finally {
            MiddlewareClassloaderFactory.getClassLoaderManager().releaseReadLock();
        }
        return null;
    }

    public boolean isServletsConfigured() {
        return !servletMap.isEmpty();
    }

    private void loadServlets() {
        // Servlets declared by annotation go in first, then JSON-declared ones, all into the same
        // map.
        AnnotationParsingUtil.loadServletsByAnnotation(servletMap, servletConfig);
        AnnotationParsingUtil.loadServletsByJson(servletMap, servletConfig);
    }

    @Override
    public void onInit() {
        loadServlets();
    }

    public void destroyCustomServlets() {
        servletMap.keySet().forEach(servletObjectKey -> {
            // Each servlet is destroyed in its own try block, so one that throws does not stop the
            // others from being destroyed.
            try {
                servletObjectKey.destroy();
            } catch (Throwable e) {
                LOGGER.error("Exception while destroying the servlet {}", servletObjectKey.getClass()
                    .getName(), e);
            }
        });
    }

    @Override
    public void onDestroy() {
        destroyCustomServlets();
        servletMap.clear();
        // The path cache is cleared too, so no cached path can still return a servlet that was
        // just destroyed.
        servletByRequestPath.clear();
    }

}
