/*
 * Keeps application metadata for one schema and environment in a size-bounded Guava LRU cache that
 * loads a missing version from the database on first lookup. When an entry leaves for any cause
 * other than replacement, the removal listener drops that version's scripts from the sandboxed
 * JavaScript engine. That engine's CPU and memory limits, allowed classes and thread pool come
 * from tenant configuration and are static, so every instance shares them. Explicit adds and
 * removals update both the parent cache and the LRU cache. The highest version of an app is found
 * by loading all its versions from the database into the service version cache.
 */
package com.solvavo.middleware.tenant.impl;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.wellato.mapper.javascript.JavaScriptEngineWrapperFactory;
import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.ApplicationInfoDAO;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.common.TenantProperties;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.registry.ApplicationInfo;
import com.solvavo.middleware.registry.impl.AbstractAppCache;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.service.EnvironmentService;
import com.solvavo.middleware.service.EnvironmentServiceImpl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Caching mechanism for middleware applications
 * 
 *
 */
public class MultiTenantAppCache extends AbstractAppCache {

    private static final Logger LOGGER = LogManager.getLogger(MultiTenantAppCache.class);

    private String schemaName;

    private String envGuid;

    private EnvironmentService environmentService;

    /**
     * Must stay above the cache field, because field initializers run in textual order and the
     * builder reads this value as it builds.
     */
    private int lruLimit = TenantProperties.APP_LRU_CACHE_EVICTION_LIMIT.getFromConfig();

    /**
     * One pool for every instance in the JVM, sized from configuration when the class loads and
     * handed to each instance's script engine wrapper.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors
            .newFixedThreadPool(TenantProperties.NS_JS_MONITOR_THREAD_POOL_SIZE.getFromConfig());

    private static final int MAX_CPU_TIME = TenantProperties.NS_JS_MONITOR_CPU_LIMIT.getFromConfig();

    private static final int MAX_MEMORY = TenantProperties.NS_JS_MONITOR_MEMORY_LIMIT.getFromConfig();

    // NS_JS_ALLOWED_CLASSES should contain comma separated full qualified class
    // names
    private static final List<Class<?>> ALLOWED_CLASSES = new ArrayList<>();

    static {
        try {
            String allowedClassNames = TenantProperties.NS_JS_ALLOWED_CLASSES.getFromConfig();
            if (StringUtils.isNotBlank(allowedClassNames)) {
                // Names are split on commas without trimming, so any spaces around a comma become
                // part of the name given to Class.forName.
                String[] allowedClassesList = allowedClassNames.split(",");
                for (String allowedClass : allowedClassesList) {
                    try {
                        ALLOWED_CLASSES.add(Class.forName(allowedClass));
                    } catch (ClassNotFoundException e) {
                        // A name that does not resolve is logged and skipped while the rest still
                        // load, so the list can end up partial.
                        LOGGER.error("Failed to load class allowed classes list for JS Sandbox", e);
                    }
                }
            }
        } catch (Exception e) {
            // If reading the property fails, the list keeps what was added so far, possibly
            // nothing, and class loading carries on.
            LOGGER.error("Failed to initialize nashron sandbox restricted class loading", e);
        }
    }

    /**
     * Guava calls this on explicit invalidation and on size eviction as well. Only REPLACED is
     * skipped, because a put over an existing key keeps the same version cached. The key's
     * toString is the namespace whose scripts are removed.
     */
    private final RemovalListener<AppVersion, ApplicationMetadata> removeScriptsFromJSWrapper = notification -> {
        if (!RemovalCause.REPLACED.equals(notification.getCause())) {
            LOGGER.debug("Application {} got evicted because of {}", notification.getKey().toString(),
                    notification.getCause().toString());
            getJavaScriptEngineWrapper().removeScriptsByNamespace(notification.getKey().toString());
        }
    };

    /**
     * Bounded to lruLimit entries, and once full Guava evicts the least recently used version,
     * which fires the listener above. A lookup miss calls the loader, and concurrent misses on the
     * same key share one load.
     */
    private final LoadingCache<AppVersion, ApplicationMetadata> konyLRUAppCache = CacheBuilder.newBuilder()
            .maximumSize(lruLimit)
            .removalListener(removeScriptsFromJSWrapper)
            .build(new CacheLoader<AppVersion, ApplicationMetadata>() {

                @Override
                public ApplicationMetadata load(AppVersion appVersion) throws Exception {
                    // Reads environmentService, schemaName and envGuid at load time, after the
                    // constructor has set them. Returning null here makes get throw
                    // InvalidCacheLoadException.
                    return environmentService.fetchAppMetadataFromDatabase(appVersion, schemaName, envGuid,
                            MultiTenantAppCache.this);
                }
            });

    public MultiTenantAppCache(String schemaName, String envGuid) {
        this(schemaName, envGuid, new EnvironmentServiceImpl());
    }

    public MultiTenantAppCache(String schemaName, String envGuid, EnvironmentService environmentService) {
        // The static initializer has already filled ALLOWED_CLASSES by the time any constructor
        // runs.
        super(JavaScriptEngineWrapperFactory.getNSJavaScriptEngineWrapper(MAX_CPU_TIME, MAX_MEMORY, ALLOWED_CLASSES,
                EXECUTOR_SERVICE));
        this.schemaName = schemaName;
        this.envGuid = envGuid;
        this.environmentService = environmentService;
    }

    @Override
    public ApplicationMetadata getAppMetadata(AppVersion appVersion) {
        try {
            // A checked loader exception arrives wrapped in ExecutionException and a null load as
            // InvalidCacheLoadException; both are logged and give null. A runtime exception from
            // the loader propagates as UncheckedExecutionException.
            return konyLRUAppCache.get(appVersion);
        } catch (ExecutionException e) {
            LOGGER.error("Exception while getting the app cahe with app version : {}", appVersion, e);
        } catch (CacheLoader.InvalidCacheLoadException ice) {
            LOGGER.error("No app metadata found for the app version : {}", appVersion, ice);
        }
        return null;
    }

    @Override
    public Set<AppVersion> getAllKeys() {
        // Returns Guava's live view of the keys, so it changes as entries load or are evicted.
        return konyLRUAppCache.asMap().keySet();
    }

    @Override
    public void remove(AppVersion appVersion) {
        LOGGER.debug("Removing appVersion {} from appCache", appVersion);
        super.remove(appVersion);
        // Invalidation fires the removal listener with cause EXPLICIT, so the version's scripts
        // are also dropped from the engine.
        konyLRUAppCache.invalidate(appVersion);    
    }

    @Override
    public void addAppMetadata(AppVersion appVersion, ApplicationMetadata appMetadata) {
        super.addAppMetadata(appVersion, appMetadata);
        // If the key was already cached, Guava reports the old value as REPLACED and the listener
        // keeps the scripts.
        konyLRUAppCache.put(appVersion, appMetadata);    
    }

    @Override
    protected String getHighestVersion(String appId) {
        try {
            List<ApplicationInfo> appsList = DAOFactory.getDAO(ApplicationInfoDAO.class)
                    .getAppInfoList(appId, schemaName, envGuid);
            for (ApplicationInfo appInfo : appsList) {
                try {
                    // A failed build is logged, but the version is still registered below, so it
                    // can still be returned as the highest.
                    ApplicationHelper.buildAppMetadataFromAppInfo(appInfo, appInfo.getAppVersion(), this, appId);
                } catch (AppRegistryException e) {
                    LOGGER.error("Appmetadata build failed for appId {}", appInfo.getApplicationId(), e);
                }
                getServiceVersionCache().putVersion(appInfo.getAppVersion());
            }
            // Runs once, after every version from the database has been processed.
            getFrontendResourceIdentifier().getResourceIdentifierBuilder().build();
            return getServiceVersionCache().getHighestVersion(appId);
        } catch (SQLException e) {
            // A database error makes the method return null.
            LOGGER.error("Exception occured while getting highest version of service {} from database", appId);
        }
        return null;
    }

    @Override
    public String getSchemaName() {
        return this.schemaName;
    }
}
