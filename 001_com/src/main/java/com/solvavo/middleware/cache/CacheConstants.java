package com.solvavo.middleware.cache;

/**
 * Holds the string keys shared by the cache code: the advanced-properties config key and the three
 * JSON sections read from it, the response header that marks a cached result, and a health-check
 * cache name.
 */
public final class CacheConstants {
	private CacheConstants() {}

    public static final String CACHE_ADVANCED_PROPERTIES = "advancedProps";
    public static final String CACHE_ENVIRONMENT_PROPERTIES = "environment_properties";
    public static final String CACHE_CONFIGURATION_PROPERTIES = "jcache_configuration_properties";
    public static final String CACHE_ADDITIONAL_PROPERTIES = "additional_properties";
    public static final String IS_RESULT_FROM_CACHE = "X-Kony-Result-From-Cache";
    public static final String HEALTHCHECK_CACHE_NAME = "kony_healthcheck_cache";
}
