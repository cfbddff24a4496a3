package com.wellato.api.gateway;

/*
 * Stand-in for the identity gateway library's configuration of a tenant; no identity server is
 * contacted.
 */
public class GatewayConfig {
}
