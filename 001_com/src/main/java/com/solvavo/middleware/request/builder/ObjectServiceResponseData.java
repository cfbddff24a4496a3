package com.solvavo.middleware.request.builder;

import com.google.gson.JsonObject;

/**
 * The answer of an object operation.
 */
public class ObjectServiceResponseData {

    private JsonObject response;

    public JsonObject getResponse() {
        return response;
    }

    public void setResponse(JsonObject response) {
        this.response = response;
    }
}
