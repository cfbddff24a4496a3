package com.wellato.mapper.model;

import java.util.Set;

/*
 * Stand-in for the mapper library's model: a node with named children.
 */
public interface Node extends NodeElement {

    NodeElement getValue(String key);

    /** @return the child of that key, as {@link #getValue} */
    default NodeElement getAsNodeElement(String key) {
        return getValue(key);
    }

    void setValue(String key, NodeElement value);

    void remove(String key);

    Set<String> getKeys();
}
