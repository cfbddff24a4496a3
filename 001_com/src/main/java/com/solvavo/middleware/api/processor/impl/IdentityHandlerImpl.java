package com.solvavo.middleware.api.processor.impl;

import com.wellato.api.gateway.Gateway;

/**
 * The identity of a request's user, over its gateway.
 */
public class IdentityHandlerImpl {

    /** @param gateway the gateway of the request's user (not kept) */
    public IdentityHandlerImpl(Gateway gateway) {
    }
}
