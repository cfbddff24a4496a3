/*
 * Tags the request's metrics with the app id as service group, the request type "objects" and the
 * service id, then builds the request data as any object-service request.
 */
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.metrics.MetricsUtils;

/**
 * Builds the request data of an object operation.
 */
public class ObjectRequestBuilder extends ObjectServiceRequestBuilder {

    @Override
    protected void addServiceInfoToMetricsBean() {
        // Called from the parent's build after it stores the request and context, so these getters
        // are set.
        MetricsUtils.addParamToMetricsBean(getHttpServletRequest(), "svcgroup", getRequestContext().getAppId());
        MetricsUtils.addParamToMetricsBean(getHttpServletRequest(), "reqtype", "objects");
        MetricsUtils.addParamToMetricsBean(getHttpServletRequest(), "svcid", getRequestContext().getServiceId());
    }
}
