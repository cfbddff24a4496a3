/*
 * Fills XML request templates, XML-escaping each parameter value unless the template slot looks
 * like name=value text or the body is form-encoded, and adds a default Accept header. The same
 * escape function is also exposed through getEncodeFunction.
 */
package com.solvavo.middleware.connectors.xml;

import com.solvavo.middleware.connectors.io.ServiceInputHandler;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ConfigMapUtils;
import com.solvavo.middleware.utilities.ServiceUtils;
import com.wellato.scrapper.gc.XmlUtils;

import java.util.Map;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XMLServiceInputHandler extends ServiceInputHandler {

    private static final Logger LOGGER = LogManager.getLogger(XMLServiceInputHandler.class);

    @Override
    protected String fillMessageForString(String tvalue, String key, String value, Map<String, Object> configMap,
            boolean encode, boolean escape) {

        LOGGER.debug("XML Encoding the value of Template Param({})", key);
        // Encoding is skipped when tvalue has an '=' before any '<' or has no '<' at all: "a=b<c>"
        // gives 1 and 3, so no encoding, while "<a x=1>" gives 5 and 0, so it is escaped. A null
        // tvalue is always escaped.
        boolean encodingrequired = true;
        if (tvalue != null) {
            int eqIdx = tvalue.indexOf("=");
            int lsIdx = tvalue.indexOf("<");
            if (eqIdx != -1) {
                if (eqIdx < lsIdx || lsIdx == -1) {
                    encodingrequired = false;
                }
            }
        }

        if (encodingrequired) {
            // With no content type configured this is "text/xml", so the value is escaped; a
            // form-urlencoded type falls through to the parent even when encoding was required.
            String contentType = ConfigMapUtils.getContentType(configMap, "text/xml");
            if (!contentType.contains("application/x-www-form-urlencoded")) {
                return XmlUtils.escapeXmlResponse(value);
            }
        }

        // A form body, or a template that needs no XML encoding, takes the value as the parent
        // fills it.
        return super.fillMessageForString(tvalue, key, value, configMap, encode, escape);
    }

    @Override
    public Map<String, String> getHeaders(DataControllerRequest request, Map<String, Object> configMap, Service service)
            throws ConnectorException {
        Map<String, String> headers = super.getHeaders(request, configMap, service);

        // The default Accept value is added only when headers are not passed through and the
        // parent supplied none.
        if (!ServiceUtils.isHeadersPassThrough(service) && !headers.containsKey("Accept")) {
            headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        }

        return headers;
    }

    @Override
    public Function<String, String> getEncodeFunction() {
        return XmlUtils::escapeXmlResponse;
    }
}
