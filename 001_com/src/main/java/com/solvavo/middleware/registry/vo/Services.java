/*
 * Wraps an app's services in one value; the list is kept and returned as passed, not copied.
 */
package com.solvavo.middleware.registry.vo;

import java.util.List;

/**
 * The services of an app.
 */
public class Services {

    private final List<Service> service;

    public Services(List<Service> service) {
        this.service = service;
    }

    public List<Service> getService() {
        return service;
    }
}
