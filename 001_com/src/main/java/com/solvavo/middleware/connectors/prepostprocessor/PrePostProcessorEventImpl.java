package com.solvavo.middleware.connectors.prepostprocessor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Result;
import com.wellato.adapter.event.EventDetail;

import java.util.Map;

/**
 * The detail of a processor event: the service's inputs, the result the processors returned, and
 * one more value when there is one.
 */
public class PrePostProcessorEventImpl implements EventDetail {

    private static final long serialVersionUID = 1L;
    private static final Gson GSON = new Gson();
    private final Map<String, Object> inputMap;
    private final Result result;
    private final Object value;

    public PrePostProcessorEventImpl(Map<String, Object> inputMap, Result result, Object value) {
        this.inputMap = inputMap;
        this.result = result;
        this.value = value;
    }

    /** @return {"inputs":{..},"result":{..}}, with "value" when it is set */
    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.add("inputs", GSON.toJsonTree(inputMap));
        json.add("result", result == null ? JsonNull.INSTANCE : JsonParser.parseString(ResultToJSON.convert(result)));
        if (value != null) {
            json.addProperty("value", value.toString());
        }
        return json;
    }
}
