/*
 * Serves object-operation requests that carry a request cache id in the X-Kony-RequestCacheId
 * header, so that a resubmitted request with the same id can be answered from the upload cache
 * instead of being run again. executeRequest looks the id up through UploadCacheService and takes
 * one of five paths. It runs the operation when no record exists, reruns it when the record holds
 * an error, replays a stored response, reruns it once the resubmit window has passed, or waits and
 * checks the cache once more. Before each run the first-hit time goes into a thread-local, and
 * getContext copies it, the cache id and the async handler into the operation context. Every
 * failure leaves executeRequest as a ServletException.
 */
package com.solvavo.middleware.appservices.servlet;

import com.google.gson.JsonObject;
import com.wellato.adapter.model.Context;
import com.solvavo.middleware.appservices.common.dataaccess.exception.DataAccessException;
import com.solvavo.middleware.appservices.common.util.ObjectServiceUtil;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.ObjectServicesException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.metrics.MetricsUtils;
import com.solvavo.middleware.objservices.runtime.request.cache.UploadCache;
import com.solvavo.middleware.objservices.runtime.request.cache.UploadCacheService;
import com.solvavo.middleware.request.builder.ObjectServiceRequestData;
import com.solvavo.middleware.request.parser.RequestData;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Executes object operation requests, caching their responses by the request cache id
 * 
 *
 */
public class CachedObjectRequestExecutor extends ObjectRequestExecutor {

    /**
     * Only the one instance from getInstance exists, so its fields are shared by all requests;
     * the first-hit time is kept per request thread.
     */
    private static final Logger LOGGER = LogManager.getLogger(CachedObjectRequestExecutor.class);

    private static final CachedObjectRequestExecutor CACHED_REQUEST_EXECUTOR = new CachedObjectRequestExecutor();

    /**
     * One handler instance is shared, and getContext places it under the "handler" key of every
     * context it builds.
     */
    private static final CachedObjectRequestExecAsyncHandler CACHED_OBJECT_REQUEST_ASYNC_HANDLER = new CachedObjectRequestExecAsyncHandler();

    /**
     * Context keys under which getContext stores the cache id and the first-hit time.
     */
    public static final String UPLOAD_CACHE_HASH = "uploadCacheHash";
    public static final String UC_FIRST_REQUEST_HIT_TIME = "uc_firstRequestHitTime";

    /**
     * Config values in milliseconds. The first is how long a duplicate request sleeps before its
     * second lookup (default 30000, i.e. 30 s). The second is how old a pending record must be
     * before a new request may rerun it (default 1800000, i.e. 30 min).
     */
    private static final String UPLOAD_RESPONSE_WAIT_TIME = "upload.responseWaitTime";
    private static final String UPLOAD_REQUEST_RESUBMIT_TIME = "upload.requestResubmitTime";

    /**
     * Holds the first-hit time for the current thread: it is written before super.executeRequest
     * and read by getContext, so it reaches the context only when both run on the same thread.
     */
    private final ThreadLocal<Object> firstHitTimeCtxt = new ThreadLocal<>();

    /**
     * The private constructor leaves getInstance as the only way to obtain the executor.
     */
    private CachedObjectRequestExecutor() {

    }

    public static CachedObjectRequestExecutor getInstance() {
        return CACHED_REQUEST_EXECUTOR;
    }

    public Object getFirstHitTimeCtxt() {
        return firstHitTimeCtxt.get();
    }

    public void setFirstHitTimeCtxt(final Object contextObj) {
        firstHitTimeCtxt.set(contextObj);
    }

    @Override
    public void executeRequest(final HttpServletRequest requestWrapper, final HttpServletResponse resp) throws ServletException {
        try {
            LOGGER.debug("CachedObjectRequestExecutor: In executeRequest()");
            // A missing or blank id makes validateUploadChecksum throw an ObjectServicesException,
            // which the catch below wraps as ServletException(DataAccessException).
            final String uploadChecksum = requestWrapper.getHeader("X-Kony-RequestCacheId");
            validateUploadChecksum(uploadChecksum);
            // Store this uploadChecksum value in RequestData for future reference
            getRequestData(requestWrapper).setUploadChecksum(uploadChecksum);

            UploadCacheService uploadCacheService = getUploadCacheServiceImpl(requestWrapper);
            // get parameters from cache and prepare response
            final UploadCache uploadCacheObj = uploadCacheService.getResponseFromCache(uploadChecksum);
            // if data not present in db /cache expire start processing
            // if response present send diff states based on error or response
            if (uploadCacheObj == null) {

                // First request for this id: the current time is recorded as the first hit, a
                // pending entry is inserted, then the operation runs normally.
                LOGGER.debug("uploadcacheobject is not found in database for the given uploadcache key");

                // continue processing the object operation
                // insert record in to uploadrequestcache and continue as normal
                setContextAndInsertToRequestCache(uploadChecksum, uploadCacheService);
                super.executeRequest(requestWrapper, resp);
            } else if (uploadCacheObj.isErrorResponse()) {
                LOGGER.debug("uploadcacheobject contains error response");
                // The stored first-hit time, not the current time, goes to both the context and
                // resetCacheOnException, so the original request's time is kept across the rerun.
                setFirstHitTimeCtxt(uploadCacheObj.getFirstRequestHitTime());
                // continue processing the object operation
                // upsert record in to uploadrequestcache and continue as normal
                resetCacheOnException(uploadChecksum, uploadCacheService, uploadCacheObj.getFirstRequestHitTime());
                super.executeRequest(requestWrapper, resp);
            } else if (null != uploadCacheObj.getResponse()) {
                // A stored success response is replayed without running the operation, and metrics
                // are stamped with the current time.
                LOGGER.debug("response has been fetched from the database");
                setCharacterEncodingOnResponse(requestWrapper, resp);
                MetricsUtils.addResponseInfoToMetricsBean(requestWrapper, System.currentTimeMillis(),
                        (JsonObject) uploadCacheObj.getResponse(), 0, "", "");
                ObjectServiceUtil.addResponseToPayloadHandlerIfExists(requestWrapper, resp, uploadCacheObj.getResponse());
                logDeviceResponse(requestWrapper, uploadCacheObj);
            } else if (isMaxWaitTimeExceeded(uploadCacheObj)) {
                // The pending record is older than the resubmit time: the old entry is deleted by
                // its first-hit time, and a new one with a fresh time is inserted before the
                // rerun.
                deleteCacheOnMaxTimeExceeded(uploadChecksum, uploadCacheService, uploadCacheObj.getFirstRequestHitTime());
                // set context on internal context and insert to db
                setContextAndInsertToRequestCache(uploadChecksum, uploadCacheService);
                super.executeRequest(requestWrapper, resp);
            } else {
                // The record is pending and still inside the window, so this request sleeps for
                // upload.responseWaitTime and answers from a single further lookup.
                LOGGER.debug("waiting for the ongoing request with same cache id to be finished");
                sleepUntilResponseWaitTime();
                getResponseAfterSleep(requestWrapper, resp, uploadChecksum, uploadCacheService);
            }
            LOGGER.debug("Return response from CachedObjectRequestExecutor");
            return;
        } catch (DataAccessException dae) {
            // DataAccessException is wrapped as it is, and ObjectServicesException is first
            // wrapped in a DataAccessException. Anything else is wrapped directly, including an
            // InterruptedException from the sleep or a NumberFormatException from a non-numeric
            // config value.
            throw new ServletException(dae);
        } catch (ObjectServicesException ose) {
            throw new ServletException(new DataAccessException(ose));
        } catch (Throwable t) {
            throw new ServletException(t);
        }
    }

    /**
     * This method sets the first hit time context for the time being i.e current time and
     * insert request to cache with above time
     * 
     * @param uploadChecksum
     * @param uploadCacheService
     * @throws MiddlewareException
     */
    private void setContextAndInsertToRequestCache(final String uploadChecksum, final UploadCacheService uploadCacheService)
            throws MiddlewareException {
        // insertRequestToCache reads the clock separately, so the cached time and the context time
        // are two readings that may differ by a few milliseconds.
        setFirstHitTimeCtxt(System.currentTimeMillis());
        insertRequestToCache(uploadChecksum, uploadCacheService);
    }

    @Override
    protected Context getContext(final RequestData requestData, final ServletException[] exception, final CountDownLatch latch) {
        // set the async handler as CachedObjectRequestExecAsyncHandler
        final Context ctxt = super.getContext(requestData, exception, latch);
        // Overwrites any handler the base context held. The cast on the next line needs the
        // request data to be ObjectServiceRequestData, whose checksum executeRequest set first.
        ctxt.put("handler", CACHED_OBJECT_REQUEST_ASYNC_HANDLER);
        ctxt.put(UPLOAD_CACHE_HASH, ((ObjectServiceRequestData) requestData).getUploadChecksum());
        // Null if nothing was set on this thread.
        ctxt.put(UC_FIRST_REQUEST_HIT_TIME, getFirstHitTimeCtxt());

        return ctxt;
    }

    UploadCacheService getUploadCacheServiceImpl(final HttpServletRequest requestWrapper) {
        return ObjectServiceUtil.getUploadCacheService(requestWrapper);
    }

    boolean isMaxWaitTimeExceeded(final UploadCache uc) {
        // Example with the default 1800000: a record first hit at t=1,000,000 counts as exceeded
        // only when now is above 2,800,000. Exactly 1,800,000 ms elapsed is not enough, because
        // the test is strictly greater.
        return (System.currentTimeMillis() - uc.getFirstRequestHitTime()) > Long
                .parseLong(ConfigUtility.getProperty(UPLOAD_REQUEST_RESUBMIT_TIME, "1800000"));
    }

    private void insertRequestToCache(final String uploadChecksum, final UploadCacheService uploadCacheService)
            throws MiddlewareException {
        // Stores a fresh clock reading as the first-hit time of the pending entry.
        uploadCacheService.insertRequestToCache(uploadChecksum, System.currentTimeMillis());
    }

    void validateUploadChecksum(final String uploadChecksum) throws ObjectServicesException {
        // Blank covers null, empty and whitespace-only header values.
        if (StringUtils.isBlank(uploadChecksum)) {
            throw new ObjectServicesException(Opstatus.OBJECT_SERVICES_UPLOAD_CACHE_REQUEST_HASH_NOT_FOUND);
        }
    }

    void sleepUntilResponseWaitTime() throws InterruptedException {
        // Blocks the request thread for the full wait, 30000 ms by default, even if the other
        // request finishes sooner.
        Thread.sleep(Long.parseLong(ConfigUtility.getProperty(UPLOAD_RESPONSE_WAIT_TIME, "30000")));
    }

    private void logDeviceResponse(final HttpServletRequest requestWrapper, final UploadCache uploadCacheObjAfterSleep) {
        MiddlewareUtils.logDeviceResponse(requestWrapper, uploadCacheObjAfterSleep.getResponse(), true);
    }

    private void deleteCacheOnMaxTimeExceeded(final String uploadChecksum, final UploadCacheService uploadCacheService,
            final long firstHitTime) throws MiddlewareException {
        uploadCacheService.deleteCacheOnMaxWaitTimeExceeded(uploadChecksum, firstHitTime);
    }

    private void resetCacheOnException(final String uploadChecksum, final UploadCacheService uploadCacheService,
            final long firstHitTime) throws MiddlewareException {
        // Writes a null response with the original first-hit time over the error record before the
        // rerun.
        uploadCacheService.updateResponseToCache(uploadChecksum, null, false, firstHitTime);
    }

    private void getResponseAfterSleep(final HttpServletRequest requestWrapper, final HttpServletResponse resp,
            final String uploadChecksum, final UploadCacheService uploadCacheService) throws Exception, IOException {
        // There is only one lookup after the sleep and no loop, so a request that is still running
        // produces the in-progress reply below.
        final UploadCache uploadCacheObjAfterSleep = uploadCacheService.getResponseFromCache(uploadChecksum);
        setCharacterEncodingOnResponse(requestWrapper, resp);
        JsonObject response = new JsonObject();
        LOGGER.debug("In CachedObjectRequestExecutor retreiving response after sleep");
        // The two throwing branches skip the metrics call at the end of the method.
        if (uploadCacheObjAfterSleep == null) {
            LOGGER.debug("no record has been found from db after sleep");
            // no record has been found, i.e. the entry was removed from db while this request was sleeping,
            // so the response cannot be served here
            throw new DataAccessException(Opstatus.OBJECT_SERVICES_UPLOAD_CACHE_REQUEST_REMOVED, uploadChecksum);
        } else if (uploadCacheObjAfterSleep.isErrorResponse()) {
            LOGGER.debug("error record has been found from db after sleep");
            // this is when there is back-end exception
            throw new DataAccessException(Opstatus.OBJECT_SERVICES_UPLOAD_CACHE_BACKEND_EXCEPTION,
                    uploadCacheObjAfterSleep.getResponse());
        } else if (null != uploadCacheObjAfterSleep.getResponse()) {
            LOGGER.debug("record found from db after sleep");
            response = (JsonObject) uploadCacheObjAfterSleep.getResponse();
            ObjectServiceUtil.addResponseToPayloadHandlerIfExists(requestWrapper, resp, uploadCacheObjAfterSleep.getResponse());
            logDeviceResponse(requestWrapper, uploadCacheObjAfterSleep);
        } else {
            // The request is still in processing state
            // let the client know that the request is still in processing state with a 200 response
            final JsonObject respJsonObj = new JsonObject();
            // The in-progress state is sent as an ordinary body with its own opstatus code and
            // message and httpStatusCode 200, not as an error.
            respJsonObj.addProperty("errmsg", Opstatus.OBJECT_SERVICES_UPLOAD_CACHE_REQUEST_IN_PROGRESS.getMessage());
            respJsonObj.addProperty("opstatus", Opstatus.OBJECT_SERVICES_UPLOAD_CACHE_REQUEST_IN_PROGRESS.getCode());
            respJsonObj.addProperty("httpStatusCode", HttpServletResponse.SC_OK);
            response = respJsonObj;
            ObjectServiceUtil.addResponseToPayloadHandlerIfExists(requestWrapper, resp, respJsonObj);
            MiddlewareUtils.logDeviceResponse(requestWrapper, respJsonObj, true);
        }
        // Records whichever body was sent, the stored response or the in-progress reply.
        MetricsUtils.addResponseInfoToMetricsBean(requestWrapper, System.currentTimeMillis(), response, 0, "", "");
    }

    private void setCharacterEncodingOnResponse(final HttpServletRequest requestWrapper, final HttpServletResponse resp) {
        // Set before the payload handler writes the body on both replay paths.
        final String characterEncoding = ObjectServiceUtil.getCharacterEncoding(requestWrapper);
        LOGGER.debug("Setting the response encoding to :{}", characterEncoding);
        resp.setCharacterEncoding(characterEncoding);
    }

    private ObjectServiceRequestData getRequestData(final HttpServletRequest requestWrapper) {
        // If the "requestdata" attribute is absent, the null causes a NullPointerException in
        // executeRequest, which is then wrapped as a ServletException.
        return (ObjectServiceRequestData) requestWrapper.getAttribute("requestdata");
    }
}
