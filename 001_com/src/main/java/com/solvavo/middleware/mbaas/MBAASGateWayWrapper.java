package com.solvavo.middleware.mbaas;

import com.wellato.api.gateway.Gateway;

/**
 * The identity gateway of an authenticated request.
 */
public class MBAASGateWayWrapper {

    private final Gateway gateway;
    private final String authToken;

    /** Wraps the gateway of the request's user. */
    public MBAASGateWayWrapper(Gateway gateway) {
        this(gateway, null);
    }

    /** Wraps the gateway of the user signed in with the token. */
    public MBAASGateWayWrapper(Gateway gateway, String authToken) {
        this.gateway = gateway;
        this.authToken = authToken;
    }

    /** @return the user's token, or null when not known */
    public String getAuthToken() {
        return authToken;
    }

    public Gateway getGateway() {
        return gateway;
    }
}
