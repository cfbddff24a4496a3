package com.solvavo.middleware.ehcache;

import com.wellato.mobilefabric.cache.director.CacheDirector;

/**
 * The result cache over the server's cache director.
 */
public class ResultCacheImpl implements ResultCache {

    private static volatile ResultCache instance;
    private final CacheDirector cacheDirector;

    /** @param cacheDirector the cache the results go to */
    public ResultCacheImpl(CacheDirector cacheDirector) {
        this.cacheDirector = cacheDirector;
    }

    /** @return the server's result cache, or null */
    public static ResultCache getInstance() {
        return instance;
    }

    /** Makes the given cache the server's result cache. */
    public static void setInstance(ResultCache resultCache) {
        instance = resultCache;
    }

    @Override
    public Object retrieveFromCache(String key) {
        return cacheDirector.getCache().retrieveFromCache(key);
    }

    @Override
    public void insertIntoCache(String key, Object value, int durationInSeconds) {
        cacheDirector.getCache().insertIntoCache(key, value, durationInSeconds);
    }
}
