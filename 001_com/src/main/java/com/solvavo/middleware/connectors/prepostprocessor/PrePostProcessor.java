package com.solvavo.middleware.connectors.prepostprocessor;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * A step run on a service's result, configured by the value of its key in the service config.
 */
public abstract class PrePostProcessor<T> {

    private final PrePostProcessorInfo info;

    protected PrePostProcessor(PrePostProcessorInfo info) {
        this.info = info;
    }

    public String getName() {
        return info.getName();
    }

    /** @return the service config key whose value configures this step */
    public String getConfigKey() {
        return info.getConfigKey();
    }

    /** @return the result after this step, run with its config value */
    public abstract T executeCore(String configValue, Service service, Map<String, Object> inputMap, T result,
            DataControllerRequest request, DataControllerResponse response, AppVersion appVersion)
            throws ConnectorException;

    /** @return the headers of the HTTP request (names ignore case), none for another request */
    protected Map<String, String> getRequestHeaders(DataControllerRequest request) {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (request.getOriginalRequest() instanceof HttpServletRequest) {
            HttpServletRequest http = (HttpServletRequest) request.getOriginalRequest();
            Collections.list(http.getHeaderNames()).forEach(name -> headers.put(name, http.getHeader(name)));
        }
        return headers;
    }
}
