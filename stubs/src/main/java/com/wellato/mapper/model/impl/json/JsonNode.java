package com.wellato.mapper.model.impl.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.NodePrimitive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the mapper library's node over a JSON object: a member object is a node, any other
 * value a primitive (a JSON number keeps its digits); a missing or null member is null. A JSON node
 * set here is written into the object; other elements are kept beside it.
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
        JsonElement value = json.get(key);
        if (value == null || value.isJsonNull()) {
            return others.get(key);
        }
        if (value.isJsonObject()) {
            return new JsonNode(value.getAsJsonObject());
        }
        return (NodePrimitive) () -> !value.isJsonPrimitive() ? value.toString()
                : value.getAsJsonPrimitive().isNumber() ? value.getAsNumber()
                : value.getAsJsonPrimitive().isBoolean() ? (Object) value.getAsBoolean() : value.getAsString();
    }

    @Override
    public void setValue(String key, NodeElement value) {
        remove(key);
        if (value instanceof JsonNode) {
            json.add(key, ((JsonNode) value).json);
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
}
