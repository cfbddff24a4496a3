package com.wellato.mapper.model.impl.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.util.JsonMapperUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the mapper library's node over a JSON object: reads and writes go to the object; an
 * element that is no JSON node, list or value (e.g. an identity node) is kept beside it.
 */
public class JsonNode extends AbstractNode {

    private final JsonObject json;
    private final Map<String, NodeElement> others = new HashMap<>();

    public JsonNode(JsonObject json) {
        this.json = json;
    }

    public JsonElement getJsonElement() {
        return json;
    }

    @Override
    public NodeElement getValue(String key) {
        return others.containsKey(key) ? others.get(key) : JsonMapperUtility.jsonElementToNodeElement(json.get(key));
    }

    @Override
    public void setValue(String key, NodeElement value) {
        remove(key);
        if (value == null || value instanceof JsonNode || value instanceof JsonNodeList || value instanceof NodePrimitive) {
            json.add(key, toJson(value));
        } else {
            others.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        json.remove(key);
        others.remove(key);
    }

    @Override
    public Set<String> getKeys() {
        Set<String> keys = new HashSet<>(json.keySet());
        keys.addAll(others.keySet());
        return keys;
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
