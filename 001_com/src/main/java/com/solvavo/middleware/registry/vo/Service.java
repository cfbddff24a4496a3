package com.solvavo.middleware.registry.vo;

/**
 * A service of an app as its definition declares it.
 */
public class Service {

    private String id;
    private String serviceType;
    private boolean cachable;
    private String cacheduration;
    private String passwordEncrypted;
    private ServiceConfig serviceConfig = new ServiceConfig();
    private ServiceOutput serviceOutput = new ServiceOutput();

    public String getId() {
        return id;
    }

    public String getServiceType() {
        return serviceType;
    }

    public boolean isCachable() {
        return cachable;
    }

    public String getCacheduration() {
        return cacheduration;
    }

    public String getPasswordEncrypted() {
        return passwordEncrypted;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    /** @return how the service's answer maps to its result */
    public ServiceOutput getServiceOutput() {
        return serviceOutput;
    }
}
