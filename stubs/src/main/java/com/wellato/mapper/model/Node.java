package com.wellato.mapper.model;

import java.util.Set;

/*
 * Stand-in for the mapper library's model: a node with named children.
 */
public interface Node extends NodeElement {

    NodeElement getValue(String key);

    void setValue(String key, NodeElement value);

    void remove(String key);

    Set<String> getKeys();
}
