package com.solvavo.middleware.environment;

import com.wellato.api.gateway.util.ServiceType;

import javax.sql.DataSource;

/**
 * The service type an environment is created with.
 */
public class EnvironmentConfigBean {

    private final ServiceType serviceType;

    /** Creates the bean; the admin database is not kept. */
    public EnvironmentConfigBean(DataSource dataSource, ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }
}
