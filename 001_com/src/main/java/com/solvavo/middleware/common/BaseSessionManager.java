package com.solvavo.middleware.common;

import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.core.request.AbstractRequestWrapper;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Handles the client's session around each request. Without session distribution the container's
 * http session is used as it is: entry lets every request through and the rest does nothing.
 */
public interface BaseSessionManager {

    /** @return the distributed session manager when the setting sessionDistribution is true, else a plain one */
    static BaseSessionManager getSessionManager() {
        return CacheUtils.isSesionDistributed() ? SessionDistributionManager.getInstance() : new BaseSessionManager() {
        };
    }

    /** Prepares the session before the request is served; false stops the request. */
    default boolean entry(AbstractRequestWrapper request) {
        return true;
    }

    /** Saves the session after the request is served. */
    default void exit(AbstractRequestWrapper request, AbstractResponseWrapper response) {
    }

    /** Gives the request a new session cache id. */
    default void recreateCache(HttpServletRequest request) {
    }

    /** Adds the session id to the logging context. */
    default void appendSessionID(ServletRequest request) {
    }
}
