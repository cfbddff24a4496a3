package com.wellato.mapper.model.impl.json;

import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

/*
 * Stand-in for the mapper library's value node over a JSON value, kept as its text.
 */
public class JsonNodePrimitive extends ObjectNodePrimitive {

    public JsonNodePrimitive(String value) {
        super(value);
    }
}
