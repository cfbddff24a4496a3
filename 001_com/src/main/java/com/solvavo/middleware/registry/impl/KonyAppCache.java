package com.solvavo.middleware.registry.impl;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.common.TenantProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.Cacheable;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Services;
import com.wellato.mapper.javascript.JavaScriptEngineWrapperFactory;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * The single tenant's app cache, holding every published app.
 */
public class KonyAppCache extends AbstractAppCache {

    private static volatile AppCache instance;

    /** Creates an empty cache with its own script engine. */
    public KonyAppCache() {
        super(JavaScriptEngineWrapperFactory.getNSJavaScriptEngineWrapper(
                TenantProperties.NS_JS_MONITOR_CPU_LIMIT.getFromConfig(),
                TenantProperties.NS_JS_MONITOR_MEMORY_LIMIT.getFromConfig(), Collections.emptyList(),
                Executors.newFixedThreadPool(TenantProperties.NS_JS_MONITOR_THREAD_POOL_SIZE.getFromConfig(), r -> {
                    Thread thread = new Thread(r, "js-monitor");
                    thread.setDaemon(true);
                    return thread;
                })));
    }

    /** @return the current single-tenant cache */
    public static AppCache getInstance() {
        return instance;
    }

    /** Makes the given cache the current single-tenant cache. */
    public static <T extends Cacheable> void setInstance(T appCache) {
        instance = (AppCache) appCache;
    }

    /** @return every app version of the cache with its services */
    public Set<Application> getAllApps() {
        Set<Application> apps = new LinkedHashSet<>();
        for (AppVersion appVersion : getAllKeys()) {
            apps.add(new Application(appVersion.getAppId(), new Services(getAppMetadata(appVersion).getServices())));
        }
        return apps;
    }
}
