package com.wellato.api.gateway;

import com.wellato.api.auth.common.Integrity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * Stand-in for the identity gateway library's gateway. Request integrity: the signature is the
 * Base64 HMAC-SHA256 of the body under the gateway parameter "integrity_key"; no identity server
 * is contacted.
 */
public class Gateway {

    private final GatewayConfig config;

    public Gateway(GatewayConfig config) {
        this.config = config;
    }

    public Integrity checkRequestIntegrity(String signature, InputStream body, boolean multipart)
            throws GatewayException {
        String key = config.getParams().get("integrity_key");
        if (key == null) {
            throw new GatewayException("No integrity key configured");
        }
        try {
            byte[] bytes = body.readAllBytes();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(bytes));
            boolean passed = signature != null && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                    signature.getBytes(StandardCharsets.UTF_8));
            return new Integrity(passed, new ByteArrayInputStream(bytes));
        } catch (IOException | GeneralSecurityException e) {
            throw new GatewayException("Unable to check the request integrity: " + e);
        }
    }
}
