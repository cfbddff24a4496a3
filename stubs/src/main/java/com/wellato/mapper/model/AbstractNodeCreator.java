package com.wellato.mapper.model;

/*
 * Stand-in for the mapper library's model: builds the nodes, lists and values of a mapping's
 * target tree.
 */
public abstract class AbstractNodeCreator {

    /** @return a new node of the name */
    public abstract Node createNode(String nodeName);

    /** @return a new, empty list of the name */
    public abstract NodeList createNodeList(String nodeName);

    /** @return a value holding the object */
    public abstract NodePrimitive createNodePrimitive(Object value);
}
