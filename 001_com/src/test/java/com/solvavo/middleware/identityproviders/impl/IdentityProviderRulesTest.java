/*
 * Builds OAuth2 and session-key identity providers over small services and request header maps,
 * runs their populate step against a gateway, and reads back the IDENTITY_HEADERS attribute they
 * leave on the request. service() makes a service of a given type whose config names one identity
 * provider. The checks cover which source of a token wins, which headers are left out, and where
 * the result goes when there is no request.
 */
package com.solvavo.middleware.identityproviders.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.solvavo.middleware.controller.impl.DataControllerRequestImpl;
import com.solvavo.middleware.exceptions.MBaaSException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.vo.Service;
import com.wellato.api.gateway.Gateway;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The identity providers' header rules: which token or headers they take and where they put them.
 */
public class IdentityProviderRulesTest {

    private static Service service(String type, String provider) {
        // Gson builds the service from JSON with id s, the given service type and one
        // identityProvider config param.
        return new Gson().fromJson("{\"id\":\"s\",\"serviceType\":\"" + type + "\",\"serviceConfig\":{\"params\":["
                + "{\"name\":\"identityProvider\",\"value\":\"" + provider + "\"}]}}", Service.class);
    }

    private static Map<String, String> identityHeaders(AbstractIdentityProvider provider) throws MBaaSException {
        // The gateway is built with "bo-claims"; tokens that are not in the headers come from it.
        provider.popoulateIdentityProviderChanges(new Gateway("bo-claims"));
        return provider.getDataControllerRequest().getAttribute("IDENTITY_HEADERS");
    }

    @Test
    public void oauth2TakesTheConsoleTokenElseTheBackendTokenAsBearer() throws Exception {
        Map<String, Object> console = Map.of("x-kony-server-console", "1", "x-kony-oauth2-access-token", "T2");
        // A console request that carries an OAuth2 token sends that token as a bearer header.
        assertEquals(Map.of("Authorization", "Bearer T2"), identityHeaders(new OAuth2IdentityProvider(
                service("json", "customerLogin"), console, new DataControllerRequestImpl(Map.of()))));
        // Without a token in the headers, the token from the gateway for provider customerLogin is
        // used.
        assertEquals(Map.of("Authorization", "Bearer tok-bo-2"), identityHeaders(new OAuth2IdentityProvider(
                service("json", "customerLogin"), Map.of("x-kony-server-console", "1"),
                new DataControllerRequestImpl(Map.of()))));
        // A soap service gets no identity headers attribute.
        assertNull(identityHeaders(new OAuth2IdentityProvider(service("soap", "customerLogin"), console,
                new DataControllerRequestImpl(Map.of()))));
        Service withoutRequest = service("json", "customerLogin");
        // With no request to write to, the header is stored as a config param of the service
        // itself.
        new OAuth2IdentityProvider(withoutRequest, console, null).popoulateIdentityProviderChanges(new Gateway(null));
        assertEquals("Bearer T2", withoutRequest.getServiceConfig().getConfigParamValue("header.Authorization"));
        try {
            // A provider with no token in the headers and none in the gateway fails with the
            // missing access token opstatus.
            identityHeaders(new OAuth2IdentityProvider(service("json", "sapLogin"), new HashMap<>(),
                    new DataControllerRequestImpl(Map.of())));
            fail();
        } catch (MBaaSException e) {
            assertEquals(Opstatus.MBAAS_MISSING_ACCESS_TOKEN, e.getOpstatus());
        }
    }

    @Test
    public void sessionKeyProviderForwardsHeadersButTheExcludedOnes() throws Exception {
        // With no headers, the session key comes from the gateway for provider sapLogin.
        assertEquals(Map.of("konysap-session-key", "sap-bo-2"), identityHeaders(new SkyIdentityProvider(
                service("json", "sapLogin"), Map.of(), new DataControllerRequestImpl(Map.of()))));
        Map<String, Object> console = Map.of("x-kony-server-console", "1", "konysap-session-key", "S",
                "user-agent", "curl", "content-type", "text/plain", "host", "h", "x-kony-authorization", "c");
        // Of the console request's six headers, only the console flag and the session key are
        // forwarded; the user agent, content type, host and authorization headers are left out.
        assertEquals(Map.of("x-kony-server-console", "1", "konysap-session-key", "S"), identityHeaders(
                new SkyIdentityProvider(service("json", "sapLogin"), console, new DataControllerRequestImpl(Map.of()))));
        // A provider name with no entry in the gateway gives an empty map, not null.
        assertEquals(Map.of(), identityHeaders(new SkyIdentityProvider(service("json", "none"),
                Map.of(), new DataControllerRequestImpl(Map.of()))));
    }
}
