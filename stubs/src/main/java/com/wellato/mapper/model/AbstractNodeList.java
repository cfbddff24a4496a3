package com.wellato.mapper.model;

/*
 * Stand-in for the mapper library's model: the base of the lists of elements.
 */
public abstract class AbstractNodeList implements NodeList {

    /** @return the list's elements */
    public abstract Iterable<NodeElement> getNodeElements();

    /** Adds an element at the end of the list. */
    public abstract void addNodeElement(NodeElement node);
}
