package com.solvavo.middleware.api.processor;

import com.google.gson.JsonObject;

/**
 * The body of a request's answer.
 */
public interface PayloadHandler {

    /** Makes the JSON the answer's body. */
    void updatePayloadAsJson(JsonObject payload);
}
