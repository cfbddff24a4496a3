package com.solvavo.middleware.controller;

import com.wellato.adapter.model.Context;
import com.solvavo.middleware.exceptions.MiddlewareException;

/**
 * {@code AsyncHandler} interface has a set of callbacks that are called on the success and error responses of
 * a service call.
 */
public interface AsyncHandler {

    /**
     * success response callback which is executed on the successful completion of the service call.
     */
    void onSuccess(DataControllerRequest request, DataControllerResponse response, Context context);

    /**
     * error response callback which is executed in the case of an unsuccessfully executed service call. The
     * {@code MiddlewareException} parameter has details of the exception caught.
     */
    void onError(DataControllerRequest request, DataControllerResponse response, MiddlewareException exception,
            Context context);
}
