package com.solvavo.middleware.api;

import com.solvavo.middleware.ehcache.ResultCache;

/**
 * The server's services a request may use.
 */
public interface ServicesManager {

    /** @return the cache of service results, or null when none is configured */
    ResultCache getResultCache();
}
