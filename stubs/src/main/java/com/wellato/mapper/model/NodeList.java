package com.wellato.mapper.model;

/*
 * Stand-in for the mapper library's model: a list of elements.
 */
public interface NodeList extends NodeElement {
}
