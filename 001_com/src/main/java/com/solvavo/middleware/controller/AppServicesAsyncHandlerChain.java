package com.solvavo.middleware.controller;

import com.wellato.adapter.model.Context;
import com.solvavo.middleware.appservices.servlet.AppServicesAsyncHandler;

/**
 * Similar to {@link AsyncHandlersChain}, but returns the parent {@link AppServicesAsyncHandler} associated with a
 * given {@link Context}.
 */
public interface AppServicesAsyncHandlerChain {

    /**
     * Returns an AppServicesAsyncHandler with an unknown type argument rather than an
     * AsyncHandler.
     */
    AppServicesAsyncHandler<?> getParentHandler(final Context context);
}
