package com.solvavo.middleware.controller.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.session.Session;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A request whose params are the given ones, then the fields of a JSON object (a value as its
 * text, an object or array as its JSON); headers, session, cookies, attributes and the servlet
 * request are those of the request it was made from.
 */
abstract class JsonDataControllerRequest extends AbstractDataControllerRequestImpl {

    private final DataControllerRequest parent;
    private final Map<String, String> params = new LinkedHashMap<>();

    JsonDataControllerRequest(DataControllerRequest parent, Map<String, String> params) {
        this.parent = parent;
        if (params != null) {
            this.params.putAll(params);
        }
        parent.getAttributeNames().forEachRemaining(name -> setAttribute(name, parent.getAttribute(name)));
        addCookies(parent.getCookies());
    }

    /** @return the JSON object whose fields are params */
    public abstract JsonObject getJsonObject();

    @Override
    public String getParameter(String name) {
        if (params.containsKey(name)) {
            return params.get(name);
        }
        JsonElement field = getJsonObject().get(name);
        return field == null || field.isJsonNull() ? null : field.isJsonPrimitive() ? field.getAsString() : field.toString();
    }

    @Override
    public Iterator<String> getParameterNames() {
        Set<String> names = new LinkedHashSet<>(getJsonObject().keySet());
        names.addAll(params.keySet());
        return names.iterator();
    }

    @Override
    public void addRequestParam_(String name, String value) {
        params.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        return parent.getHeader(name);
    }

    @Override
    public Object getOriginalRequest() {
        return parent.getOriginalRequest();
    }

    @Override
    public Session getSession(boolean create) {
        return parent.getSession(create);
    }
}
