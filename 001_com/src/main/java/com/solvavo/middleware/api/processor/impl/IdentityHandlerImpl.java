package com.solvavo.middleware.api.processor.impl;

import com.wellato.api.gateway.Gateway;

/**
 * The identity of a request's user, over its gateway.
 */
public class IdentityHandlerImpl {

    private final Gateway gateway;

    public IdentityHandlerImpl(Gateway gateway) {
        this.gateway = gateway;
    }
}
