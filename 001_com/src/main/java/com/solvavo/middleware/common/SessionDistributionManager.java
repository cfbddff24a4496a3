/*
 * Keeps session attributes in a shared cache between requests, keyed by a tenant-qualified cache
 * id, so each HTTP session lives for one request only. entry takes the cache id from the client or
 * from the request, copies the cached map into a new HTTP session, or issues a fresh id when
 * nothing is found. exit writes the session's attributes back to the cache and invalidates the
 * session, or deletes the cache entry when the request has no session. The request attributes
 * cacheid, tenant_cacheid, expire.session and session.isnew carry state from entry through
 * recreateCache to exit, so entry must run before exit on the same request.
 */
package com.solvavo.middleware.common;

import com.wellato.mobilefabric.cache.FabricCache;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.cache.CacheProperties;
import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.core.request.AbstractRequestWrapper;
import com.solvavo.middleware.core.request.MWManagedSession;
import com.solvavo.middleware.utilities.CacheCompressUtil;
import com.solvavo.middleware.utilities.Enumerations;
import com.solvavo.middleware.utilities.MaskUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SessionDistributionManager implements BaseSessionManager {

    private static final Logger LOGGER = LogManager.getLogger(SessionDistributionManager.class);
    private static final String SESSION_ISNEW = "session.isnew";
    private static final String NIL = "nil";
    /**
     * The only instance, handed out by getInstance; the private constructor keeps others from
     * being made.
     */
    private static final BaseSessionManager INSTANCE = new SessionDistributionManager();

    public static BaseSessionManager getInstance() {
        LOGGER.debug("Session is distributed");
        return INSTANCE;
    }

    @Override
    public void recreateCache(HttpServletRequest request) {
        // A null request leaves all state unchanged.
        if (request == null) {
            return;
        }
        CacheDirector director = CacheUtils.getCacheDirector(request);
        String tenantCacheid = (String) request.getAttribute("tenant_cacheid");
        // The entry under the old tenant key is deleted before a new id replaces it, so data
        // stored under the old id is not read again.
        if (tenantCacheid != null) {
            director.getCache().removeFromCache(tenantCacheid);
        }
        // A random UUID becomes the new id, and tenant_cacheid is derived from it; that derived
        // key is what the cache reads and writes use.
        String cacheID = UUID.randomUUID().toString();
        request.setAttribute("cacheid", cacheID);
        request.setAttribute("tenant_cacheid", TenantUtilities.updateAndGetMemCacheKeyWithTenantIdentifier(cacheID));
        // The cookie is added only when both request and response are the framework's wrapper
        // types, which SessionsFilter sets up and links before entry is called.
        if (request instanceof AbstractRequestWrapper) {
            HttpServletResponse response = ((AbstractRequestWrapper) request).getResponse();
            if (response instanceof AbstractResponseWrapper) {
                ((AbstractResponseWrapper) response).addCacheIdCookie((AbstractRequestWrapper) request);
            }
        }
    }

    /**
     * Invalidates the given http session, if any.
     */
    protected void cleanUpSession(HttpSession httpSession) {
        LOGGER.debug("Entered SessionManager.cleanUpSession()");
        if (httpSession != null) {
            LOGGER.debug("Invalidating httpsession...");
            httpSession.invalidate();
            LOGGER.debug("Invalidated httpsession");
        }
        httpSession = null;
        LOGGER.debug("Exited SessionManager.cleanUpSession()");
    }

    @Override
    public boolean entry(AbstractRequestWrapper request) {
        LOGGER.debug("---START<SessionManager.entry()>---");
        boolean exists = false;
        // The id sent by the client wins; a blank value or the literal nil falls back to any id
        // already stored on the request.
        String cacheid = request.getCacheIdFromClient();
        if (StringUtils.isBlank(cacheid) || NIL.equals(cacheid)) {
            cacheid = (String) request.getAttribute("cacheid");
        }

        if (!StringUtils.isBlank(cacheid) && !NIL.equals(cacheid)) {

            MaskUtils.logDebugWithMasking("Cached id in request parameter", "cacheid", cacheid);
            // On a hit the same id is kept and session.isnew is false. On a miss a new id is
            // issued and expire.session is true, unlike the no-id case below, where it is false.
            exists = populateSession(request, cacheid);
            if (exists) {
                request.setAttribute("cacheid", cacheid);
                request.setAttribute("tenant_cacheid", TenantUtilities.updateAndGetMemCacheKeyWithTenantIdentifier(cacheid));
                request.setAttribute("expire.session", "false");
                request.setAttribute(SESSION_ISNEW, "false");
                MaskUtils.logDebugWithMasking("Data exists in cache for cacheid", "cacheid", cacheid);
            } else {
                // No cached data was found for the client's id, so recreateCache deletes any entry
                // under an earlier tenant_cacheid and issues a new id.
                recreateCache(request);
                request.setAttribute("expire.session", "true");
                request.setAttribute(SESSION_ISNEW, "true");
                MaskUtils.logDebugWithMasking("No data exists. Created new Cache Id", "cacheid",
                        String.valueOf(request.getAttribute("cacheid")));
            }
        } else {
            LOGGER.debug("No cacheid found in the request");
            // The session id is only logged; it plays no part in choosing the cache id.
            String sessionID = (request.getSession(false) != null) ? request.getSession(false).getId() : "";
            LOGGER.debug("Session id in the session manager entry is: {}", sessionID);
            recreateCache(request);
            request.setAttribute(SESSION_ISNEW, "true");
            // making sure that the session is not expired if it
            // doesn't have any entries in the cacheId
            request.setAttribute("expire.session", "false");
            MaskUtils.logDebugWithMasking("Created cacheid", "cacheid", String.valueOf(request.getAttribute("cacheid")));
        }
        // Reset tracked attributes for MWManagedSession at the beginning of a request
        if (request.getSession(false) instanceof MWManagedSession) {
            ((MWManagedSession) request.getSession(false)).resetTrackedAttributes();
        }
        LOGGER.debug("---END<SessionManager.entry()>---");
        // Every path returns true, so the error branch in SessionsFilter is not reached through
        // this manager.
        return true;
    }

    @Override
    public void exit(AbstractRequestWrapper request, AbstractResponseWrapper response) {
        LOGGER.debug("---START<SessionManager.exit()>---");
        CacheDirector director = CacheUtils.getCacheDirector(request);
        HttpSession httpSession = request.getSession(false);
        if (httpSession != null) {
            LOGGER.debug("Session id in Session manager exit is : {}", httpSession.getId());
            // The cookie is refreshed on each exit that has a session, so the client keeps sending
            // the current id.
            response.addCacheIdCookie(request);
            // A snapshot of every session attribute, used as the value to cache when no map is
            // stored under the id yet.
            Map<String, Object> cMap = Enumerations.toMap(httpSession.getAttributeNames(), httpSession::getAttribute);
            if (LOGGER.isDebugEnabled()) {
                cMap.forEach((key, value) -> MaskUtils.logDebugWithMasking(
                        "Populated Hashmap(memcache) with key and value from httpsession", key, String
                                .valueOf(value)));
            }
            store2Cache(cMap, request, director);
            // The session is invalidated after storing, so the next request rebuilds its session
            // from the cache in populateSession.
            cleanUpSession(httpSession);
        } else {
            // Without a session there is nothing to store, so the cached entry for this request's
            // tenant id is removed.
            String tenantCacheID = (String) request.getAttribute("tenant_cacheid");
            MaskUtils.logDebugWithMasking("Session is null and deleting cacheId from memcache", "cacheid", tenantCacheID);
            director.getCache().removeFromCache(tenantCacheID);
        }
        LOGGER.debug("---START<SessionManager.exit()>---");

    }

    /**
     * Copies the attributes cached for the given cache id into the http
     * session. Returns true if cached data was found and copied.
     */
    protected boolean populateSession(final HttpServletRequest request, String cacheid) {
        LOGGER.debug("---START<SessionManager.populateSession()>---");
        boolean exists = false;
        String tenantCacheid = TenantUtilities.updateAndGetMemCacheKeyWithTenantIdentifier(cacheid);

        //check if cache object exists for the cacheid
        @SuppressWarnings("unchecked")
        Map<String, Object> cMap = (Map<String, Object>) retrieveFromCache(CacheUtils.getCacheDirector(request).getCache(), tenantCacheid);
        if (cMap != null) {
            String sessionID = (request.getSession(false) != null) ? request.getSession(false).getId() : "";
            LOGGER.debug("Session id before the getSession() in populateSession is : {}", sessionID);
            // Creates a session if the request has none; an empty cached map still counts as found
            // and makes the method return true.
            HttpSession httpSession = request.getSession(true);
            LOGGER.debug("Session id after the getSession() in populateSession is : {}", httpSession.getId());
            if (httpSession != null) {
                for (String ckey : cMap.keySet()) {

                    Object value = cMap.get(ckey);
                    httpSession.setAttribute(ckey, value);
                    MaskUtils.logDebugWithMasking("Populating http session from memcache", ckey, String.valueOf(value));
                }
                exists = true;
            }
        }
        LOGGER.debug("---END<SessionManager.populateSession()>---");
        return exists;
    }

    /**
     * Objective : To store session in cache
     */
    @SuppressWarnings("unchecked")
    private void store2Cache(Map<String, Object> cMap, HttpServletRequest request, CacheDirector director) {
        LOGGER.debug("Entered SessionManager.store2Cache()");
        String tenantCacheID = (String) request.getAttribute("tenant_cacheid");
        FabricCache<String, Object> cache = director.getCache();
        Object cachedSession = retrieveFromCache(cache, tenantCacheID);
        // When a map is already cached for this id, that map becomes the base, and the session's
        // tracked attributes are applied to it through updateTrackedAttributesToMap instead of
        // writing the full snapshot. If the session is not an MWManagedSession, nothing is
        // written.
        if (cachedSession instanceof Map) {
            if (!(request.getSession() instanceof MWManagedSession)) {
                LOGGER.error("Session type is not " + MWManagedSession.class.getName());
                return;
            }
            MWManagedSession localSession = (MWManagedSession) request.getSession();
            cMap = (Map<String, Object>) cachedSession;
            localSession.updateTrackedAttributesToMap(cMap);
        } else {
            LOGGER.debug("Adding new session map to memcache with size {}", cMap.size());
        }

        // Expiry is read from configuration on each call; a value that is not an integer throws
        // NumberFormatException.
        int cacheExpiry = Integer.parseInt(CacheProperties.CACHE_EXPIRY.getFromConfig());
        // CacheCompressUtil decides for each map whether to compress, and retrieveFromCache can
        // read either form.
        if (CacheCompressUtil.isCompressionRequired(cMap)) {
            LOGGER.debug("Inserting compressed value into cache");
            cache.compressAndInsertIntoCache(tenantCacheID, cMap, cacheExpiry);
        } else {
            LOGGER.debug("Inserting value into cache");
            cache.insertIntoCache(tenantCacheID, cMap, cacheExpiry);
        }
        LOGGER.debug("Exited SessionManager.store2Cache()");
    }

    @Override
    public void appendSessionID(ServletRequest request) {
        // Adds the request's cacheid attribute to the logging diagnostic context under SESSIONID.
        DiagnosticContextHelper.logCustomDiagnosticContext("SESSIONID",
                () -> (String) request.getAttribute("cacheid"));
    }

    private Object retrieveFromCache(FabricCache<String, Object> cache, String tenantCacheID) {
        try {
            // The decompressing read is tried first. If it throws MobileFabricRuntimeException,
            // the plain read is used, so entries written by either branch of store2Cache can be
            // read.
            return cache.retrieveFromCacheAndDecompress(tenantCacheID);
        } catch (MobileFabricRuntimeException e) {
            LOGGER.debug("Unable to decompress retrieved value.");
            return cache.retrieveFromCache(tenantCacheID);
        }
    }

    private SessionDistributionManager() {
    }
}
