package com.solvavo.middleware.api;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives a request its services; the web app keeps one under the servlet-context attribute
 * FABRIC_SERVICES_MANAGER_SUPPLIER.
 */
public interface MWSupplier {

    ServicesManager getServicesManager(HttpServletRequest request);
}
