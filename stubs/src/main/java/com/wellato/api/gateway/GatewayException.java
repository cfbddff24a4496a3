package com.wellato.api.gateway;

/*
 * Stand-in for the identity gateway library's checked exception.
 */
public class GatewayException extends Exception {

    private static final long serialVersionUID = 1L;

    public GatewayException(String message) {
        super(message);
    }
}
