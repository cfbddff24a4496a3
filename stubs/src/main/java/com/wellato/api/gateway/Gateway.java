package com.wellato.api.gateway;

import java.util.Map;

/*
 * Stand-in for the identity gateway library's gateway of a signed-in user. It holds the sign-ins
 * of the sample users: a user's claims token (the X-Kony-Authorization header) and, per identity
 * provider, the backend tokens of that sign-in. No identity server is contacted.
 */
public class Gateway {

    private static final Map<String, Map<String, Map<String, Object>>> SIGN_INS = Map.of(
            "ann-claims", Map.of("customerLogin", Map.of("access_token", "tok-ann-1")),
            "bo-claims", Map.of("customerLogin", Map.of("access_token", "tok-bo-2"),
                    "sapLogin", Map.of("konysap-session-key", "sap-bo-2", "User-Agent", "sap-client")));

    private final String claimsToken;

    /** Creates the gateway of the user signed in with the claims token (null: nobody). */
    public Gateway(String claimsToken) {
        this.claimsToken = claimsToken;
    }

    /** @return the backend tokens of the user's sign-in with the provider, empty when there are none */
    public Map<String, Object> getBackendTokens(String providerName) {
        Map<String, Map<String, Object>> providers = claimsToken == null ? null : SIGN_INS.get(claimsToken);
        return providers == null ? Map.of() : providers.getOrDefault(providerName, Map.of());
    }
}
