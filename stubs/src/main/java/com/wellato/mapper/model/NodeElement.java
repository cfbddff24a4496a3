package com.wellato.mapper.model;

/*
 * Stand-in for the mapper library's model: an element of a mapped tree (node, list or value).
 */
public interface NodeElement {
}
