package com.solvavo.middleware.ehcache;

/**
 * A cache of service results.
 */
public interface ResultCache {

    /** @return the cached value, or null */
    Object retrieveFromCache(String key);

    /** Caches the value for the given seconds (-1: the cache's default). */
    void insertIntoCache(String key, Object value, int durationInSeconds);
}
