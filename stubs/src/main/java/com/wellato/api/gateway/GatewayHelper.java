package com.wellato.api.gateway;

import com.wellato.api.gateway.util.ServiceType;
import com.wellato.mobilefabric.cache.director.CacheDirector;

import java.util.Map;

/*
 * Stand-in for the identity gateway library's factory: it builds the configuration from the
 * parameters given; no identity server is contacted.
 */
public final class GatewayHelper {

    private GatewayHelper() {
    }

    public static GatewayConfig createGatewayConfig(ServiceType serviceType, String tenantId,
            Map<String, String> params) throws GatewayException {
        return createGatewayConfig(serviceType, tenantId, params, null);
    }

    public static GatewayConfig createGatewayConfig(ServiceType serviceType, String tenantId,
            Map<String, String> params, CacheDirector cacheDirector) throws GatewayException {
        if (serviceType == null) {
            throw new GatewayException("No service type");
        }
        return new GatewayConfig();
    }
}
