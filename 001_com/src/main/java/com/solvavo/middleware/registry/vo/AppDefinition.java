package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's definition as the admin database stores it (JSON): its services, its configuration
 * values and its objects.
 */
public class AppDefinition {

    private List<Service> services = new ArrayList<>();
    private List<ConfigParam> config = new ArrayList<>();
    private List<ObjectDefinition> objects = new ArrayList<>();

    public List<Service> getServices() {
        return services;
    }

    public List<ConfigParam> getConfig() {
        return config;
    }

    public List<ObjectDefinition> getObjects() {
        return objects;
    }
}
