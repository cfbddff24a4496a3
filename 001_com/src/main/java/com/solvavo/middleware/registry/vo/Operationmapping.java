package com.solvavo.middleware.registry.vo;

/**
 * Maps an operation of an object to a service.
 */
public class Operationmapping {

    private String serviceid;

    public String getServiceid() {
        return serviceid;
    }
}
