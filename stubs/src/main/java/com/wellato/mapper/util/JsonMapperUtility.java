package com.wellato.mapper.util;

import com.google.gson.JsonElement;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.impl.json.JsonNode;
import com.wellato.mapper.model.impl.json.JsonNodeList;
import com.wellato.mapper.model.impl.json.JsonNodePrimitive;

/*
 * Stand-in for the mapper library's JSON helper.
 */
public final class JsonMapperUtility {

    private JsonMapperUtility() {
    }

    /** @return the JSON as a node (object), a list (array) or a value; null for none or JSON null */
    public static NodeElement jsonElementToNodeElement(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            return new JsonNode(json.getAsJsonObject());
        }
        return json.isJsonArray() ? new JsonNodeList(json.getAsJsonArray()) : new JsonNodePrimitive(json.getAsString());
    }
}
