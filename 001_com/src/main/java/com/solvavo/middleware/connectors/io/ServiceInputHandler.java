package com.solvavo.middleware.connectors.io;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ConfigMapUtils;
import com.solvavo.middleware.utilities.EncodeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The default input handler: the inputs are the request params; headers are the config's
 * {@code header.<name>} values and its content type; template values are URL-encoded on request.
 */
public class ServiceInputHandler implements IServiceInputHandler {

    private static final Pattern TEMPLATE_PARAM = Pattern.compile("\\$(\\w+)");
    private static final String HEADER_PREFIX = "header.";

    @Override
    public HashMap<String, Object> getInputParams(DataControllerRequest request, Map<String, Object> configMap,
            Service service) {
        HashMap<String, Object> inputParams = new HashMap<>();
        for (Iterator<String> names = request.getParameterNames(); names.hasNext();) {
            String name = names.next();
            inputParams.put(name, getParamValue(request, request.getParameter(name)));
        }
        return inputParams;
    }

    @Override
    public Map<String, String> getHeaders(DataControllerRequest request, Map<String, Object> configMap,
            Service service) throws ConnectorException {
        Map<String, String> headers = new HashMap<>();
        configMap.forEach((name, value) -> {
            if (name.startsWith(HEADER_PREFIX) && value != null) {
                headers.put(name.substring(HEADER_PREFIX.length()), value.toString());
            }
        });
        String contentType = ConfigMapUtils.getContentType(configMap, null);
        if (contentType != null) {
            headers.put("Content-Type", contentType);
        }
        return headers;
    }

    @Override
    public String fillTemplate(DataControllerRequest request, String template, Map<String, Object> inputParams,
            Map<String, Object> configMap, boolean encode) {
        if (template == null) {
            return null;
        }
        Matcher matcher = TEMPLATE_PARAM.matcher(template);
        StringBuilder filled = new StringBuilder();
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group();
            if (inputParams.containsKey(key) || !encode) {
                Object input = inputParams.get(key);
                value = fillMessageForString(template, key, input == null ? "" : input.toString(), configMap, encode,
                        true);
            }
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(filled);
        return filled.toString();
    }

    /** @return the encoding applied to values put into a request */
    public Function<String, String> getEncodeFunction() {
        return EncodeUtils::encode;
    }

    /** @return the value to put into the template: URL-encoded when encode is set */
    protected String fillMessageForString(String tvalue, String key, String value, Map<String, Object> configMap,
            boolean encode, boolean escape) {
        return encode ? EncodeUtils.encode(value) : value;
    }

    /** @return the input value of a request param, as it is */
    protected Object getParamValue(DataControllerRequest request, Object paramValue) {
        return paramValue;
    }

    /** @return the accessor that gives a param's value inside a dataset */
    protected String getValueForParamInsideDataset() {
        return "getValue()";
    }
}
