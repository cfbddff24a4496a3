package com.wellato.mapper.model.impl.object;

import com.wellato.mapper.model.NodePrimitive;

/*
 * Stand-in for the mapper library's value over a Java object.
 */
public class ObjectNodePrimitive implements NodePrimitive {

    private final Object value;

    public ObjectNodePrimitive(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
