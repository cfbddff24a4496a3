package com.solvavo.middleware.controller.impl;

import com.google.gson.JsonObject;
import com.solvavo.middleware.controller.DataControllerRequest;

import java.util.Map;

/**
 * A request whose params are the given ones, then the fields of a JSON object, made from another
 * request (its headers, session, cookies, attributes and servlet request).
 */
public class DataControllerRequestJSONImpl extends JsonDataControllerRequest {

    private final JsonObject jsonObject;

    /** @param jsonObject the fields; @param parent the request; @param params params before the fields */
    public DataControllerRequestJSONImpl(JsonObject jsonObject, DataControllerRequest parent, Map<String, String> params) {
        super(parent, params);
        this.jsonObject = jsonObject;
    }

    @Override
    public JsonObject getJsonObject() {
        return jsonObject;
    }
}
