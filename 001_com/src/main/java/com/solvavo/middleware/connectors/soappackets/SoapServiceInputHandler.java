package com.solvavo.middleware.connectors.soappackets;

import com.solvavo.middleware.connectors.xml.XMLServiceInputHandler;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ConfigMapUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The inputs of a SOAP service: the envelope template's values XML-escaped, sent as text/xml
 * (unless the config names another content type) with the config's {@code soapAction} as the
 * SOAPAction header.
 */
public class SoapServiceInputHandler extends XMLServiceInputHandler {

    @Override
    public Map<String, String> getHeaders(DataControllerRequest request, Map<String, Object> configMap, Service service)
            throws ConnectorException {
        Map<String, String> headers = super.getHeaders(request, configMap, service);
        if (ConfigMapUtils.getContentType(headers, null) == null) {
            headers.put("Content-Type", "text/xml; charset=UTF-8");
        }
        headers.putIfAbsent("SOAPAction", "\"" + StringUtils.defaultString((String) configMap.get("soapAction")) + "\"");
        return headers;
    }
}
