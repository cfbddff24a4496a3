package com.solvavo.middleware.utilities;

import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.wellato.api.gateway.Gateway;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;

/**
 * Identity helpers.
 */
public final class IdentityUtils {

    private IdentityUtils() {
    }

    /** @return the gateway of the user signed in with the token */
    public static MBAASGateWayWrapper getGatewayWrapper(String authToken, String requestId, GatewayConfig gatewayConfig)
            throws GatewayException {
        return new MBAASGateWayWrapper(new Gateway(authToken), authToken);
    }

    /** @return the version of the identity gateway library in use */
    public static String getGatewayVersion() {
        return com.wellato.api.gateway.GatewayHelper.class.getPackage().getImplementationVersion();
    }
}
