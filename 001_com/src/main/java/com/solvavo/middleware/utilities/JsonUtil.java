package com.solvavo.middleware.utilities;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

/**
 * JSON text helpers.
 */
public final class JsonUtil {

    private JsonUtil() {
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
