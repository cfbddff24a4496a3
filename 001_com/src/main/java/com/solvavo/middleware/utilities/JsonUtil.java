package com.solvavo.middleware.utilities;

import com.google.gson.Gson;

/**
 * JSON text of objects.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    /** @return the object as JSON */
    public static String toJSON(Object object) {
        return GSON.toJson(object);
    }
}
