package com.solvavo.middleware.utilities;

/**
 * Identity helpers.
 */
public final class IdentityUtils {

    private IdentityUtils() {
    }

    /** @return the version of the identity gateway library in use */
    public static String getGatewayVersion() {
        return com.wellato.api.gateway.GatewayHelper.class.getPackage().getImplementationVersion();
    }
}
