package com.wellato.mapper.model;

/*
 * Stand-in for the mapper library's model: the base of the lists of elements.
 */
public abstract class AbstractNodeList implements NodeList {

    public abstract void addNodeElement(NodeElement node);

    public abstract Iterable<NodeElement> getNodeElements();
}
