package com.wellato.api.gateway;

import java.util.Map;

/*
 * Stand-in for the identity gateway library's configuration: it holds the tenant's gateway
 * parameters; no identity server is contacted.
 */
public class GatewayConfig {

    private final String tenantId;
    private final Map<String, String> params;

    public GatewayConfig(String tenantId, Map<String, String> params) {
        this.tenantId = tenantId;
        this.params = params;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
