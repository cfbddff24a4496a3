package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;

/**
 * The configuration values of a service.
 */
public class ServiceConfig {

    private ArrayList<ConfigParam> params = new ArrayList<>();

    /** @return the configuration values */
    public ArrayList<ConfigParam> getServiceConfig() {
        return params;
    }
}
