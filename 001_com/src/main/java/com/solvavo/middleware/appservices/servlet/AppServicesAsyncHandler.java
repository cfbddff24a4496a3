/*
 * Callback contract for asynchronous request execution, receiving either a typed result or an
 * exception together with the request, response and adapter Context.
 */
package com.solvavo.middleware.appservices.servlet;

import com.wellato.adapter.model.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AppServicesAsyncHandler<T> {
    void onSuccess(HttpServletRequest request, HttpServletResponse response, T result, Context context);

    void onError(HttpServletRequest request, HttpServletResponse response, Exception e, Context context);
}
