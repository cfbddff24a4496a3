package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's definition as the admin database stores it (JSON): its services and its
 * configuration values.
 */
public class AppDefinition {

    private List<Service> services = new ArrayList<>();
    private List<ConfigParam> config = new ArrayList<>();

    public List<Service> getServices() {
        return services;
    }

    public List<ConfigParam> getConfig() {
        return config;
    }
}
