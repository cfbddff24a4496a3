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

    /** @return the value of the named configuration param, or null */
    public String getConfigParamValue(String name) {
        return params.stream().filter(p -> name.equals(p.getName())).map(ConfigParam::getValue).findFirst()
                .orElse(null);
    }
}
