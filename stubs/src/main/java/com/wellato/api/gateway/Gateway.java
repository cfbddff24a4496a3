package com.wellato.api.gateway;

import com.wellato.api.auth.common.Integrity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * Stand-in for the identity gateway library's gateway of a signed-in user. It holds the sign-ins
 * of the sample users: a user's claims token (the X-Kony-Authorization header) and, per identity
 * provider, the backend tokens of that sign-in. A request body's integrity signature is the Base64
 * HMAC-SHA256 of the body under the user's claims token. No identity server is contacted.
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

    /** @return the user's attributes with the provider: here only the backend tokens of the sign-in */
    public Map<String, Object> getUserAttributes(String providerName) throws GatewayException {
        return getBackendTokens(providerName);
    }

    /** @return the security attributes of the user's sign-in with the provider: its backend tokens */
    public Map<String, Object> getSecurityAttributes(String providerName, boolean refresh) throws GatewayException {
        return getBackendTokens(providerName);
    }

    public Integrity checkRequestIntegrity(String signature, InputStream body, boolean multipart)
            throws GatewayException {
        if (claimsToken == null) {
            throw new GatewayException("Nobody is signed in");
        }
        try {
            byte[] bytes = body.readAllBytes();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(claimsToken.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(bytes));
            boolean passed = signature != null && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                    signature.getBytes(StandardCharsets.UTF_8));
            return new Integrity(passed, new ByteArrayInputStream(bytes));
        } catch (IOException | GeneralSecurityException e) {
            throw new GatewayException("Unable to check the request integrity: " + e);
        }
    }
}
