package com.solvavo.middleware.identityproviders.impl;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.exceptions.MBaaSException;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Service;
import com.wellato.api.gateway.Gateway;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * An identity provider of a service: it gives the service's backend call the headers of the
 * user's sign-in with the provider that the service's config names ({@code identityProvider}, its
 * name at the identity gateway).
 */
public abstract class AbstractIdentityProvider {

    private final Service service;
    private final Map<String, Object> requestHeaderMap;
    private final DataControllerRequest dataControllerRequest;

    protected AbstractIdentityProvider(Service service, Map<String, Object> requestHeaderMap,
            DataControllerRequest dataControllerRequest) {
        this.service = service;
        this.requestHeaderMap = requestHeaderMap;
        this.dataControllerRequest = dataControllerRequest;
    }

    /**
     * Sets the request attribute IDENTITY_HEADERS (or, without a request, the service's headers)
     * from the request headers or the user's backend tokens at the gateway.
     *
     * @return the service
     */
    public abstract Service popoulateIdentityProviderChanges(Gateway gateway) throws MBaaSException;

    /**
     * Runs the identity provider that the service's config names, if any: config
     * {@code identityProviderType} {@code sap} picks the session key provider, else the OAuth2 one.
     * The request's headers go to the provider with lower-case names; the gateway is the request's
     * (attribute {@code gatewaywrapperobject}), else that of the user whose claims token the header
     * X-Kony-Authorization holds.
     */
    public static void populateIdentityHeaders(Service service, DataControllerRequest request) throws MBaaSException {
        if (service.getServiceConfig().getConfigParamValue("identityProvider") == null) {
            return;
        }
        Map<String, Object> headers = new HashMap<>();
        if (request.getOriginalRequest() instanceof HttpServletRequest) {
            HttpServletRequest http = (HttpServletRequest) request.getOriginalRequest();
            Collections.list(http.getHeaderNames())
                    .forEach(name -> headers.put(name.toLowerCase(Locale.ROOT), http.getHeader(name)));
        }
        MBAASGateWayWrapper gatewayWrapper = request.getAttribute("gatewaywrapperobject");
        if (gatewayWrapper == null) {
            gatewayWrapper = new MBAASGateWayWrapper(new Gateway(request.getHeader("X-Kony-Authorization")));
            request.setAttribute("gatewaywrapperobject", gatewayWrapper);
        }
        AbstractIdentityProvider provider = "sap"
                .equalsIgnoreCase(service.getServiceConfig().getConfigParamValue("identityProviderType"))
                        ? new SkyIdentityProvider(service, headers, request)
                        : new OAuth2IdentityProvider(service, headers, request);
        provider.popoulateIdentityProviderChanges(gatewayWrapper.getGateway());
    }

    public Service getService() {
        return service;
    }

    public Map<String, Object> getRequestHeaderMap() {
        return requestHeaderMap;
    }

    public DataControllerRequest getDataControllerRequest() {
        return dataControllerRequest;
    }

    /** @return whether the service is a REST (JSON) service, the kind that takes backend tokens */
    public boolean isRestConnectorType() {
        return "json".equalsIgnoreCase(service.getServiceType());
    }

    /** @return the user's backend tokens of the service's identity provider, empty when there are none */
    public Map<String, Object> getBackendTokens(Gateway gateway) throws MBaaSException {
        return gateway.getBackendTokens(service.getServiceConfig().getConfigParamValue("identityProvider"));
    }

    /**
     * Adds a header to the service's config; type {@code request} is a header of its backend
     * request, the only kind.
     */
    public void addServiceHeaders(Service service, String name, String value, String type) {
        service.getServiceConfig().getServiceConfig().add(new ConfigParam("header." + name, value));
    }
}
