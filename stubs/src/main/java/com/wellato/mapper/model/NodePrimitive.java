package com.wellato.mapper.model;

/*
 * Stand-in for the mapper library's model: a single value.
 */
public interface NodePrimitive extends NodeElement {

    Object getValue();
}
