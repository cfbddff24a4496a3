package com.solvavo.middleware.connectors.json;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.spi.json.JsonProvider;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

/**
 * The engine of services whose config sets {@code jsonpath} to true: paths are JSON paths such as
 * {@code $.customer.name}; inside a record or dataset {@code $} is its node. A path that finds
 * nothing leaves its param out.
 */
public class JsonPathEngineImpl implements JsonPathEngine {

    private final JsonProvider provider = Configuration.defaultConfiguration().jsonProvider();
    private final Object document;

    /** Reads the JSON answer; malformed JSON throws. */
    public JsonPathEngineImpl(String json) {
        this.document = provider.parse(json);
    }

    @Override
    public String getValue(Object parent, String path) throws XPathExpressionException {
        Object value = read(parent, path);
        return value == null || value instanceof String ? (String) value : provider.toJson(value);
    }

    @Override
    public List<Object> getNodes(Object parent, String path) throws XPathExpressionException {
        Object value = read(parent, path);
        List<Object> nodes = new ArrayList<>();
        if (provider.isArray(value)) {
            provider.toIterable(value).forEach(nodes::add);
        } else if (value != null) {
            nodes.add(value);
        }
        return nodes;
    }

    private Object read(Object parent, String path) throws XPathExpressionException {
        try {
            return JsonPath.read(parent == null ? document : parent, path);
        } catch (PathNotFoundException e) {
            return null;
        } catch (InvalidPathException e) {
            throw new XPathExpressionException(e);
        }
    }
}
