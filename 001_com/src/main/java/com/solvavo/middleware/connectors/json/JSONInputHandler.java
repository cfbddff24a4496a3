/*
 * Adapts request building for JSON services on top of ServiceInputHandler. The overrides escape
 * and optionally encode template values, default the JSON Accept and Content-Type headers, escape
 * SDO parameter values, and choose which value accessor is used for params inside datasets. Each
 * override starts from the superclass result or from request and configuration values and returns
 * the adjusted value. Changing the header map is the only side effect.
 */
package com.solvavo.middleware.connectors.json;

import com.solvavo.middleware.common.ServerProperties;
import com.solvavo.middleware.connectors.io.ServiceInputHandler;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ConfigMapUtils;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.EncodeUtils;
import com.solvavo.middleware.utilities.ServiceUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class JSONInputHandler extends ServiceInputHandler {
    private static final Logger LOGGER = LogManager
            .getLogger(JSONInputHandler.class);

    @Override
    protected String fillMessageForString(String tvalue, String key,
            String value, Map<String, Object> configMap, boolean encode,
            boolean escape) {
        LOGGER.debug("encode value for fillMessage String {}", encode);
        // Escaping runs before encoding, so when both flags are set the encoder receives the
        // already escaped text; the tvalue, key and configMap arguments are not used here.
        if (escape) {
            value = escapeJSON(value);
        }
        if (encode) {
            value = EncodeUtils.encode(value);
        }
        return value;
    }

    private String escapeJSON(String value) {
        if (value == null) {
            return value;
        }
        // JSONObject.quote escapes the value and wraps it in double quotes; the substring drops
        // those two quotes, so a"b becomes a\"b, ready to sit inside an existing JSON string.
        String quotedString = JSONObject.quote(value);
        return quotedString.substring(1, quotedString.length() - 1);
    }

    @Override
    public Map<String, String> getHeaders(DataControllerRequest request,
                                          Map<String, Object> configMap, Service service)
            throws ConnectorException {
        Map<String, String> map = super.getHeaders(request, configMap, service);


        // This condition will be true for the non pass-through case
        if (!ServiceUtils.isHeadersPassThrough (service)) {
            // Accept is defaulted only when headers are not passed through, and an Accept already
            // set by the superclass is kept.
            if (!map.containsKey("Accept")) {
                map.put("Accept", "application/json");
            }
        }

        // Default the content type to JSON when none is set
        String contentType = ConfigMapUtils.getContentType(map, null);
        LOGGER.debug("JSON Content type {}", contentType);
        // Content-Type is defaulted in both the pass-through and non-pass-through cases whenever
        // the lookup finds no value; the superclass map is changed in place and returned.
        if (StringUtils.isBlank(contentType)) {
            map.put("Content-Type", "application/json");
        }

        return map;
    }

    @Override
    protected Object getParamValue(DataControllerRequest request,
            Object paramValue) {
        boolean isSdo = false;
        // When present, the is_sdo attribute must hold a Boolean; if it is absent the request is
        // treated as not SDO.
        if (request.getAttribute("is_sdo") != null) {
            isSdo = (boolean) request.getAttribute("is_sdo");
        }

        // Escaping needs all three conditions: a non-null value, an SDO request, and the
        // is_escaspe_required_for_json setting, which defaults to true; the value must then be a
        // String for the cast.
        if (null != paramValue
                && isSdo
                && ConfigUtility.getBoolean("is_escaspe_required_for_json",
                        true)) {
            paramValue = StringEscapeUtils.escapeJson((String) paramValue);
        }
        return paramValue;
    }

    @Override
    protected String getValueForParamInsideDataset() {
        // Returns one of two accessor expressions as text, chosen by the dataset JSON encoding
        // setting.
        return ServerProperties.ENABLE_JSON_ENCODING_IN_DATASET.getFromConfig()
                ? "getEscapeXMLValue()"
                : "getValue()";
    }

}
