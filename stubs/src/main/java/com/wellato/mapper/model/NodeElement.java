package com.wellato.mapper.model;

/*
 * Stand-in for the mapper library's model: an element of a mapped tree (node, list or value).
 */
public interface NodeElement {

    /** @return this element as a value */
    default NodePrimitive getAsNodePrimitive() {
        return (NodePrimitive) this;
    }

    /** @return this element as a node */
    default Node getAsNode() {
        return (Node) this;
    }
}
