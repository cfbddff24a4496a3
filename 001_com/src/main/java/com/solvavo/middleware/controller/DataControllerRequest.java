package com.solvavo.middleware.controller;

import com.solvavo.middleware.api.ServicesManager;

/**
 * A request as the data controller serves it.
 */
public interface DataControllerRequest {

    /** @return a value kept on the request, or null */
    Object getAttribute(String name);

    /** @return the server's services for this request */
    ServicesManager getServicesManager();
}
