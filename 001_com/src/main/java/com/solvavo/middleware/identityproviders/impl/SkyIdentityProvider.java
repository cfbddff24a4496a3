/*
 * Copies header values onto a REST connector service. They come from the incoming request headers
 * when the server console sent them with a session key, and otherwise from the backend tokens
 * fetched through the gateway. No check is made that any header was found; whatever map is chosen
 * is forwarded, minus excluded names. The headers end up either in the request's IDENTITY_HEADERS
 * attribute or on the service, depending on whether a data controller request exists.
 */
package com.solvavo.middleware.identityproviders.impl;

import com.wellato.api.gateway.Gateway;
import com.solvavo.middleware.common.MWConstants;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.exceptions.MBaaSException;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SkyIdentityProvider extends AbstractIdentityProvider {
    private static final Logger LOGGER = LogManager.getLogger(SkyIdentityProvider.class);

    public SkyIdentityProvider(Service service, Map<String, Object> requestHeaderMap, DataControllerRequest dataControllerRequest) {
        super(service, requestHeaderMap, dataControllerRequest);
    }

    @Override
    public Service popoulateIdentityProviderChanges(Gateway gateway) throws MBaaSException {

        Service service = getService();
        Map<String, Object> inputHeaderValueMap = getRequestHeaderMap();

        if (this.isRestConnectorType()) {
            String sapSessionKey = null;
            LOGGER.debug("Populating the changes for SKY Rest Connector");
            // The console headers are kept only if, after lowercasing, they carry the session key;
            // then every console header is forwarded, not just that key.
            if (inputHeaderValueMap != null && inputHeaderValueMap.containsKey("x-kony-server-console")) {
                LOGGER.debug("Required Headers are fetched from Server Console");
                inputHeaderValueMap = MiddlewareUtils.convertToLowerCaseMap(inputHeaderValueMap);
                sapSessionKey = (String) inputHeaderValueMap.get("konysap-session-key");
            }
            // A missing or blank session key discards the console headers entirely and uses the
            // backend token map instead.
            if (StringUtils.isBlank(sapSessionKey)) {
                inputHeaderValueMap = getBackendTokens(gateway);
                LOGGER.debug("Required Headers are fetched from MBaaS Backend Tokens");
            }
            service = populateRestServiceHeaders(inputHeaderValueMap);
        } else {
            LOGGER.info("Backend tokens are not supported for this service type : {}", getService().getServiceType());
        }
        return service;
    }

    private Service populateRestServiceHeaders(Map<String, Object> headerValueMap) {
        Service service = getService();
        LOGGER.debug("Populating the SKY Rest Header values");

        Map<String, String> headersMap;
        // A null map adds nothing and leaves IDENTITY_HEADERS unset.
        if (headerValueMap != null) {
            headersMap = new HashMap<>();
            for (String headerName : headerValueMap.keySet()) {
                // Names in the shared exclude list, plus user-agent and content-type in any case,
                // are skipped. Each value is cast to String, so a value of another type throws
                // ClassCastException.
                if (!MWConstants.REQUEST_HEADERS_EXCLUDE_LIST.contains(headerName) && !headerName.equalsIgnoreCase("user-agent") && !headerName.equalsIgnoreCase("content-type")) {
                    if (getDataControllerRequest() != null) {
                        headersMap.put(headerName, (String) headerValueMap.get(headerName));
                    } else {
                        addServiceHeaders(service, headerName, (String) headerValueMap.get(headerName), "request");
                    }
                }

            }
            // The attribute is set once after the loop, even if every header was filtered out, in
            // which case it holds an empty map.
            if (getDataControllerRequest() != null) {
                getDataControllerRequest().setAttribute("IDENTITY_HEADERS", headersMap);
            }
        }
        return service;
    }
}
