/*
 * Passes the outcome of one record's operation back to the handler that started it. The record's
 * context holds the shared response data, the servlet request and the servlet response under fixed
 * keys, and it points to a parent context whose handler gets the outcome. On success the JSON left
 * in a request attribute becomes the response, and then the parent handler is called with the
 * parent context. On error the exception goes up the same way, with no response set.
 */
package com.solvavo.middleware.request.builder;

import com.google.gson.JsonParser;
import com.solvavo.middleware.appservices.servlet.AppServicesAsyncHandler;
import com.solvavo.middleware.controller.AppServicesAsyncHandlerChain;
import com.solvavo.middleware.controller.AsyncHandler;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.wellato.adapter.model.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the outcome of one record's operation: the service's JSON answer becomes the response
 * data, and the handler of the parent context gets it (or the error) with the parent context.
 */
public class SingleRecordProcessAsyncHandler implements AsyncHandler, AppServicesAsyncHandlerChain {

    @Override
    public void onSuccess(DataControllerRequest request, DataControllerResponse response, Context context) {
        // The context must already hold the response data under this key, since setResponse is
        // called on it next.
        ObjectServiceResponseData responseData = (ObjectServiceResponseData) context.get("objectServiceResponseData");
        // The service leaves its answer here as text, and it must parse to a JSON object, because
        // getAsJsonObject throws on an array or a primitive.
        String json = request.getAttribute("chunkedresults_json");
        responseData.setResponse(JsonParser.parseString(json).getAsJsonObject());
        getParentHandler(context).onSuccess(getHttpServletRequest(context), getHttpServletResponse(context),
                responseData, context.getParentContext());
    }

    @Override
    public void onError(DataControllerRequest request, DataControllerResponse response, MiddlewareException exception,
            Context context) {
        getParentHandler(context).onError(getHttpServletRequest(context), getHttpServletResponse(context), exception,
                context.getParentContext());
    }

    @SuppressWarnings("unchecked")
    @Override
    public AppServicesAsyncHandler<ObjectServiceResponseData> getParentHandler(Context context) {
        // Unchecked cast: the parent context's handler must accept ObjectServiceResponseData.
        return (AppServicesAsyncHandler<ObjectServiceResponseData>) context.getParentContext().getHandler();
    }

    private static HttpServletRequest getHttpServletRequest(Context context) {
        // The servlet objects are read from this record's context, while the outcome is reported
        // with the parent context.
        return (HttpServletRequest) context.get("httpServletRequest");
    }

    private static HttpServletResponse getHttpServletResponse(Context context) {
        return (HttpServletResponse) context.get("httpServletResponse");
    }
}
