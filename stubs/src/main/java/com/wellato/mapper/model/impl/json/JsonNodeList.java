package com.wellato.mapper.model.impl.json;

import com.google.gson.JsonArray;
import com.wellato.mapper.model.AbstractNodeList;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.util.IterableWrapper;
import com.wellato.mapper.util.JsonMapperUtility;

/*
 * Stand-in for the mapper library's list over a JSON array.
 */
public class JsonNodeList extends AbstractNodeList {

    final JsonArray json;

    public JsonNodeList(JsonArray json) {
        this.json = json;
    }

    @Override
    public Iterable<NodeElement> getNodeElements() {
        return IterableWrapper.transformedIterable(json, JsonMapperUtility::jsonElementToNodeElement);
    }

    @Override
    public void addNodeElement(NodeElement node) {
        json.add(JsonNode.toJson(node));
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
