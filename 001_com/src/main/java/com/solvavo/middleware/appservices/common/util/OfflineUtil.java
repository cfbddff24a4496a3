package com.solvavo.middleware.appservices.common.util;

import com.google.gson.JsonObject;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Helpers for the JSON of offline objects.
 */
public final class OfflineUtil {

    private OfflineUtil() {
    }

    /** Adds the value as a number or boolean when its type says so, else as text. */
    public static void addTypedValueToJson(String name, Object value, String type, JsonObject json) {
        String text = value == null ? null : value.toString();
        if (text != null && ("number".equalsIgnoreCase(type) || "int".equalsIgnoreCase(type))
                && NumberUtils.isCreatable(text)) {
            json.addProperty(name, NumberUtils.createNumber(text));
        } else if (text != null && "boolean".equalsIgnoreCase(type)) {
            json.addProperty(name, Boolean.valueOf(text));
        } else {
            json.addProperty(name, text);
        }
    }
}
