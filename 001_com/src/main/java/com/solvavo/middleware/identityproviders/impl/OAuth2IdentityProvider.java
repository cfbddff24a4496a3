/*
 * Adds a bearer Authorization header to a REST connector service, taking the access token first
 * from request headers marked as coming from the server console and otherwise from the backend
 * tokens fetched through the gateway. popoulateIdentityProviderChanges picks the token.
 * populateRestServiceHeaders then places the header either in the request's IDENTITY_HEADERS
 * attribute or on the service itself, depending on whether a data controller request is present.
 * Services that are not REST connectors are returned without changes.
 */
package com.solvavo.middleware.identityproviders.impl;

import com.wellato.api.gateway.Gateway;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.exceptions.MBaaSException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OAuth2IdentityProvider extends AbstractIdentityProvider {
    private static final Logger LOGGER = LogManager.getLogger(OAuth2IdentityProvider.class);

    public OAuth2IdentityProvider(Service service, Map<String, Object> requestHeaderMap, DataControllerRequest dataControllerRequest) {
        super(service, requestHeaderMap, dataControllerRequest);
    }

    @Override
    public Service popoulateIdentityProviderChanges(Gateway gateway) throws MBaaSException {
        Service service = getService();
        Map<String, Object> sfdcValuesMap = getRequestHeaderMap();
        String accessTokenValue = null;
        if (this.isRestConnectorType()) {
            LOGGER.debug("Populating the changes for SFDC Rest Connector");
            // Keys are lowercased only when the console marker header is present, so the token
            // lookup below matches whatever case the caller used.
            if (sfdcValuesMap != null && sfdcValuesMap.containsKey("x-kony-server-console")) {
                LOGGER.debug("Access Token and Instance URL are fetched from Server Console");
                sfdcValuesMap = MiddlewareUtils.convertToLowerCaseMap(sfdcValuesMap);
                accessTokenValue = (String) sfdcValuesMap.get("x-kony-oauth2-access-token");
            }
            // A missing or blank console token falls back to backend tokens. The map is replaced,
            // so the key read here is access_token rather than the header name.
            if (StringUtils.isBlank(accessTokenValue)) {
                LOGGER.debug("Access Token and Instance URL are fetched from MBaaS Backend Tokens");
                sfdcValuesMap = getBackendTokens(gateway);
                accessTokenValue = (String) sfdcValuesMap.get("access_token");
            }

            // Neither source gave a token, so the call fails instead of sending a request with no
            // Authorization header.
            if (StringUtils.isBlank(accessTokenValue)) {
                throw new MBaaSException(Opstatus.MBAAS_MISSING_ACCESS_TOKEN);
            }
            service = populateRestServiceHeaders(service, accessTokenValue);
        } else {
            LOGGER.info("Backend tokens are not supported for this service type : {}", getService().getServiceType());
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    private Service populateRestServiceHeaders(Service service, String authTokenValue) {
        LOGGER.debug("Populating the SFDC Rest Header values");

        Map<String, String> headersMap;
        // With a request present, the header goes into a fresh map stored as the IDENTITY_HEADERS
        // attribute and the service is not touched; otherwise it is added to the service as a
        // request header.
        if(getDataControllerRequest()!=null){
            headersMap=new HashMap<>();
            headersMap.put("Authorization", "Bearer " + authTokenValue);
            getDataControllerRequest().setAttribute("IDENTITY_HEADERS", headersMap);
        } else {
            addServiceHeaders(service,"Authorization","Bearer "+authTokenValue, "request");
        }
        return service;
    }
}
