package com.solvavo.middleware.registry.vo;

/**
 * A published app version as the app registry lists it: its id and services.
 */
public class Application {

    private final String id;
    private final Services services;

    public Application(String id, Services services) {
        this.id = id;
        this.services = services;
    }

    public String getId() {
        return id;
    }

    public Services getServices() {
        return services;
    }
}
