/*
 * Acts as the handler an object operation calls when it finishes, and writes the answer on
 * whatever thread makes that call. On success it writes the operation's JSON. On error it first
 * sets the error HTTP status, then writes the error JSON built from the exception. In both cases
 * the answer is logged as the device response and recorded in the metrics, and the context's latch
 * is counted down so the request thread waiting in ObjectRequestExecutor can go on.
 */
package com.solvavo.middleware.appservices.servlet;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.middleware.appservices.common.util.ObjectServiceUtil;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.metrics.MetricsUtils;
import com.solvavo.middleware.request.builder.ObjectServiceResponseData;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.wellato.adapter.model.Context;

import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers an object operation: its JSON, or the error JSON with the error HTTP status; then the
 * waiting request goes on.
 */
public class ObjectRequestExecAsyncHandler implements AppServicesAsyncHandler<ObjectServiceResponseData> {

    @Override
    public void onSuccess(HttpServletRequest request, HttpServletResponse response,
            ObjectServiceResponseData objectServiceResponseData, Context context) {
        answer(request, response, objectServiceResponseData.getResponse(), context);
    }

    @Override
    public void onError(HttpServletRequest request, HttpServletResponse response, Exception e, Context context) {
        // A connector exception, or a middleware exception that carries a status, gives the error
        // JSON for that status. Any other exception gives code -1 with the exception's message.
        String error = e instanceof ConnectorException
                || e instanceof MiddlewareException && ((MiddlewareException) e).getOpstatus() != null
                ? ExceptionUtil.getErrorMsg((MiddlewareException) e)
                : ExceptionUtil.getErrorMsg(-1, e.getMessage());
        response.setStatus(ExceptionUtil.ERROR_HTTP_STATUS);
        answer(request, response, JsonParser.parseString(error).getAsJsonObject(), context);
    }

    private static void answer(HttpServletRequest request, HttpServletResponse response, JsonObject json,
            Context context) {
        // A failure here can't be thrown to the waiting thread, so it goes into the context's
        // one-slot exception array for that thread to rethrow. The countdown sits in finally so
        // the waiting thread is released even then.
        try {
            ObjectServiceUtil.addResponseToPayloadHandlerIfExists(request, response, json);
            MiddlewareUtils.logDeviceResponse(request, json, true);
            MetricsUtils.addResponseInfoToMetricsBean(request, System.currentTimeMillis(), json, 0, "", "");
        } catch (RuntimeException e) {
            ((ServletException[]) context.get("exception"))[0] = new ServletException(e);
        } finally {
            ((CountDownLatch) context.get("latch")).countDown();
        }
    }
}
