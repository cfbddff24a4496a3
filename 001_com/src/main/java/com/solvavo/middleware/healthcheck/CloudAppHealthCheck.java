package com.solvavo.middleware.healthcheck;

/**
 * Health report of a cloud node.
 */
public class CloudAppHealthCheck implements AppHealthCheck {

    @Override
    public String getHealthCheck(String tenantIdentifier) {
        return new HealthCheckUtils().getHealthCheck(null, null);
    }
}
