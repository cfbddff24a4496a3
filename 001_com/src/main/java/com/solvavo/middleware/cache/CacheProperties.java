/*
 * Defines the typed cache settings, each with its config name, value type and default value. The
 * only constructor is private, so these constants are the only instances. Callers read a value
 * with getFromConfig and the setting's name with getName, both inherited from CacheProperty.
 */
package com.solvavo.middleware.cache;

import com.solvavo.middleware.config.CacheProperty;

public final class CacheProperties<T extends Comparable<T>> extends CacheProperty<T>  {
	
    public static final CacheProperties<Boolean> SESSION_DISTRIBUTION = new CacheProperties<>("sessionDistribution", Boolean.class, false);
    /**
     * The default is computed once, when this class is initialised, from the environment at that
     * moment; outside the Amazon environment it is the empty string.
     */
    public static final CacheProperties<String> CACHE_URL = new CacheProperties<>("servers", String.class, CacheUtils.getCloudMemcachedCluster());
    public static final CacheProperties<String> CACHE_TYPE = new CacheProperties<>("cacheType", String.class, "jcache");
    public static final CacheProperties<String> CACHE_NAME = new CacheProperties<>("cacheName", String.class, "middleware_cache");
    public static final CacheProperties<String> CACHE_IMPL_CLASS = new CacheProperties<>("cacheImplementationClass", String.class, "org.ehcache.jsr107.EhcacheCachingProvider");
    /**
     * Kept as a String, so the expiry reaches the cache director builder unparsed.
     */
    public static final CacheProperties<String> CACHE_EXPIRY = new CacheProperties<>("cacheExpiry", String.class, "600");
    
    public static final CacheProperties<Boolean> IS_CACHEID_COOKIE_SECURE = new CacheProperties<>("is.cacheid.cookie.secure",Boolean.class, false);
    
    /**
     * Null defaults: these two settings have no value unless configured.
     */
    public static final CacheProperties<String> CACHEID_TRANSPORT = new CacheProperties<>("cacheid.transport", String.class, null);
    public static final CacheProperties<String> CACHEID_PATH = new CacheProperties<>("cacheid.cookie.path", String.class, null);

    
    private CacheProperties(String propertyName, Class<T> type, T defaultVal) {
        super(propertyName, type, defaultVal);
    }
    
    
}
