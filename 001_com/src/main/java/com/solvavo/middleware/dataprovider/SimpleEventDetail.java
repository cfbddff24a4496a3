/*
 * Wraps one key and one string value as an event detail whose JSON form is a single-property
 * object, so key status with data ok gives {"status":"ok"}.
 */
package com.solvavo.middleware.dataprovider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.adapter.event.EventDetail;

public class SimpleEventDetail implements EventDetail {
    private static final long serialVersionUID = 1L;
    private final String key;
    private final String data;

    public SimpleEventDetail(String key, String data) {
        this.key = key;
        this.data = data;
    }

    public JsonElement toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty(key, data);

        return obj;
    }
}
