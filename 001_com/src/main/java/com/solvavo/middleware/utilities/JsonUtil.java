package com.solvavo.middleware.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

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

    /** @return the text indented when it is JSON, else the text as it is */
    public static String getPrettyJsonIfValid(String text) {
        try {
            return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                    .toJson(JsonParser.parseString(text));
        } catch (JsonParseException e) {
            return text;
        }
    }
}
