/*
 * Serves an object-service request from the request data stored under the attribute
 * IRequestData.NAME. With no processing strategy the request is for metadata: the app's
 * object-service metadata becomes JSON, gains opstatus 0 and HTTP status 200, and is written at
 * once. Otherwise the strategy runs the operation with a context holding the shared handler, a
 * latch of one and a one-slot exception array. This thread then blocks on the latch until the
 * handler has answered, and rethrows any failure the handler stored.
 */
package com.solvavo.middleware.appservices.servlet;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvavo.middleware.appservices.common.dataaccess.exception.DataAccessException;
import com.solvavo.middleware.appservices.common.util.ObjectServiceUtil;
import com.solvavo.middleware.objservices.metadata.IObjectServiceMetadata;
import com.solvavo.middleware.objservices.metadata.ObjectServiceMetadata;
import com.solvavo.middleware.request.parser.IRequestData;
import com.solvavo.middleware.request.parser.RequestData;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.wellato.adapter.model.Context;

import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the request data under the attribute requestdata: an object operation through its
 * processing strategy, whose outcome the context's handler answers (the request waits for it),
 * or a metadata request, answered with the app's object-service metadata.
 */
public class ObjectRequestExecutor implements RequestExecutor {

    private static final Logger LOGGER = LogManager.getLogger(ObjectRequestExecutor.class);
    private static final ObjectRequestExecutor INSTANCE = new ObjectRequestExecutor();
    private static final ObjectRequestExecAsyncHandler HANDLER = new ObjectRequestExecAsyncHandler();

    ObjectRequestExecutor() {
    }

    public static ObjectRequestExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void executeRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        RequestData requestData = (RequestData) request.getAttribute(IRequestData.NAME);
        if (requestData.getRequestProcessingStrategy() == null) {
            executeMetadataRequest(request, response, requestData);
            return;
        }
        // The latch and the array are made anew for each request, so concurrent requests through
        // the one shared instance and handler never share this state.
        CountDownLatch latch = new CountDownLatch(1);
        ServletException[] exception = new ServletException[1];
        Context context = getContext(requestData, exception, latch);
        // The await below keeps the servlet thread from returning before the handler has written
        // the answer. If process answers inline, the count is already zero and the await returns
        // at once.
        requestData.getRequestProcessingStrategy().process(requestData.getInputPayloadMetadata(), context);
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored before wrapping, so callers further up still see it.
            Thread.currentThread().interrupt();
            throw new ServletException(e);
        }
        // A failure to write the answer surfaces here, on the request thread, as the servlet
        // exception the handler created.
        if (exception[0] != null) {
            throw exception[0];
        }
    }

    /**
     * @return the context of the operation: its handler answers the request, then counts the latch
     *         down; a failure to answer goes into the exception array
     */
    protected Context getContext(RequestData requestData, ServletException[] exception, CountDownLatch latch) {
        // The keys "handler", "latch" and "exception" must match the ones
        // ObjectRequestExecAsyncHandler reads, and the values must keep these types for its casts
        // to succeed.
        Context context = new Context();
        context.put("handler", HANDLER);
        context.put("latch", latch);
        context.put("exception", exception);
        return context;
    }

    private static void executeMetadataRequest(HttpServletRequest request, HttpServletResponse response,
            RequestData requestData) throws ServletException {
        // Only DataAccessException is wrapped into a ServletException below; other runtime
        // exceptions pass up unchanged.
        IObjectServiceMetadata objectServiceMetadata = new ObjectServiceMetadata(requestData.getObjectId());
        try {
            JsonObject metadata = new Gson().toJsonTree(
                    objectServiceMetadata.getObjectServiceMetadata(requestData.getAppMetadata())).getAsJsonObject();
            metadata.addProperty("opstatus", 0);
            metadata.addProperty("httpStatusCode", HttpServletResponse.SC_OK);
            LOGGER.debug("Metadata of app {}: {}", requestData.getAppId(), metadata);
            ObjectServiceUtil.addResponseToPayloadHandlerIfExists(request, response, metadata);
            MiddlewareUtils.logDeviceResponse(request, metadata, true);
        } catch (DataAccessException e) {
            throw new ServletException(e);
        }
    }
}
