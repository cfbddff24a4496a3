package com.wellato.mapper.model.impl.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.util.JsonMapperUtility;

import java.util.Set;

/*
 * Stand-in for the mapper library's node over a JSON object: reads and writes go to the object.
 */
public class JsonNode extends AbstractNode {

    private final JsonObject json;

    public JsonNode(JsonObject json) {
        this.json = json;
    }

    @Override
    public NodeElement getValue(String key) {
        return JsonMapperUtility.jsonElementToNodeElement(json.get(key));
    }

    @Override
    public void setValue(String key, NodeElement value) {
        json.add(key, toJson(value));
    }

    @Override
    public void remove(String key) {
        json.remove(key);
    }

    @Override
    public Set<String> getKeys() {
        return json.keySet();
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /** @return a JSON node's or list's JSON, a value as a JSON number, boolean or string, else JSON null */
    static JsonElement toJson(NodeElement element) {
        if (element instanceof JsonNode) {
            return ((JsonNode) element).json;
        }
        if (element instanceof JsonNodeList) {
            return ((JsonNodeList) element).json;
        }
        Object value = element instanceof NodePrimitive ? ((NodePrimitive) element).getValue() : null;
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
    }
}
