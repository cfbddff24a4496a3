package com.solvavo.middleware.api;

import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.datasourcelogs.DeviceRequestData;
import com.solvavo.middleware.metrics.MetricsBean;
import com.solvavo.middleware.request.builder.RequestContext;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.RequestUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * The services of a request for code that runs before its data controller request is built (the
 * filters).
 */
public final class ServicesManagerHelper {

    private ServicesManagerHelper() {
    }

    /** @return the request's services, over the request attributes the default filter set */
    public static ServicesManager getServicesManager(HttpServletRequest request) {
        RequestContext requestContext = (RequestContext) RequestUtils.getAttribute(request, "requestcontext");
        return MiddlewareUtils.createServicesManager(request,
                requestContext != null ? requestContext.getTenantBean() : null, null,
                (MetricsBean) RequestUtils.getAttribute(request, "metricsBean"), CacheUtils.getCacheDirector(request),
                null, (DeviceRequestData) RequestUtils.getAttribute(request, "DeviceReqLogBean"));
    }
}
