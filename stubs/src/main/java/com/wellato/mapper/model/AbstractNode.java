package com.wellato.mapper.model;

/*
 * Stand-in for the mapper library's model: the base of the nodes.
 */
public abstract class AbstractNode implements Node {
}
