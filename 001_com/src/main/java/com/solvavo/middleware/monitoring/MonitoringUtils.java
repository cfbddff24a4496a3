package com.solvavo.middleware.monitoring;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.metrics.MetricsBean;

/**
 * Monitoring helpers.
 */
public final class MonitoringUtils {

    private MonitoringUtils() {
    }

    /** @return the timer name the request's stages report under */
    public static String getParentTimerName(DataControllerRequest request) {
        Object name = request.getAttribute(MonitoringProperties.PARENT_TIMER_NAME.getName());
        return name != null ? name.toString() : MonitoringProperties.PARENT_TIMER_NAME.getFromConfig();
    }

    /** @return the request's metrics, or null */
    public static MetricsBean getMetricsBeanFromRequest(DataControllerRequest request) {
        return (MetricsBean) request.getAttribute("metricsBean");
    }

    /** @return whether the service type is an orchestration of other services */
    public static boolean isOrchestrationService(String serviceType) {
        return "orchestration".equalsIgnoreCase(serviceType);
    }
}
