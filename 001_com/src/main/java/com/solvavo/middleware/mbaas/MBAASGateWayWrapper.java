package com.solvavo.middleware.mbaas;

import com.wellato.api.gateway.Gateway;

/**
 * The identity gateway of an authenticated request.
 */
public class MBAASGateWayWrapper {

    private final Gateway gateway;

    /** Wraps the gateway of the request's user. */
    public MBAASGateWayWrapper(Gateway gateway) {
        this.gateway = gateway;
    }

    public Gateway getGateway() {
        return gateway;
    }
}
