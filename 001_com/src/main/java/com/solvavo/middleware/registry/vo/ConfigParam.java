package com.solvavo.middleware.registry.vo;

/**
 * A named configuration value of an app or service.
 */
public class ConfigParam {

    private String name;
    private String value;

    /** Creates the named value. */
    public ConfigParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
