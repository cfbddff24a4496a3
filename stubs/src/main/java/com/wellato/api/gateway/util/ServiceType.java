package com.wellato.api.gateway.util;

/*
 * Stand-in for the identity gateway library's service type.
 */
public enum ServiceType {
    INTEGRATION
}
