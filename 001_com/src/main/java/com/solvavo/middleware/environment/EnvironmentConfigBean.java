package com.solvavo.middleware.environment;

import com.wellato.api.gateway.util.ServiceType;

import javax.sql.DataSource;

/**
 * The admin database and service type an environment is created with.
 */
public class EnvironmentConfigBean {

    private final DataSource dataSource;
    private final ServiceType serviceType;

    /** Creates the bean. */
    public EnvironmentConfigBean(DataSource dataSource, ServiceType serviceType) {
        this.dataSource = dataSource;
        this.serviceType = serviceType;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }
}
