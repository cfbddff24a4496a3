package com.solvavo.middleware.connectors.io;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * Prepares what a connector sends: the inputs, the request headers and the filled templates.
 */
public interface IServiceInputHandler {

    /** @return the service's inputs from the request */
    HashMap<String, Object> getInputParams(DataControllerRequest request, Map<String, Object> configMap,
            Service service);

    /** @return the headers of the backend request; a mutable map */
    Map<String, String> getHeaders(DataControllerRequest request, Map<String, Object> configMap, Service service)
            throws ConnectorException;

    /**
     * @return the template with each {@code $name} of an input replaced by its value, URL-encoded
     *         when encode is set (a URL, where a name without an input stays); in a body a name
     *         without an input is replaced empty; null for a null template
     */
    String fillTemplate(DataControllerRequest request, String template, Map<String, Object> inputParams,
            Map<String, Object> configMap, boolean encode);
}
