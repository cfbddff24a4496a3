package com.wellato.adapter.criteria;

/*
 * Stand-in for the adapter library's tree node.
 */
public class TreeNode<T> {
}
