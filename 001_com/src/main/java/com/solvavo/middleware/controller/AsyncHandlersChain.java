package com.solvavo.middleware.controller;

import com.wellato.adapter.model.Context;

/**
 * {@code AsyncHandlersChain} interface has a method that returns the parent {@link AsyncHandler} object associated with
 * a given {@link Context}.
 */
public interface AsyncHandlersChain {

    /**
     * A final parameter here does not bind implementations' signatures.
     */
    AsyncHandler getParentHandler(final Context context);
}
