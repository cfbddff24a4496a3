package com.wellato.adapter.criteria;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the adapter library's tree node.
 */
public class TreeNode<T> {

    private final T data;
    private final List<TreeNode<T>> children = new ArrayList<>();

    public TreeNode(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public List<TreeNode<T>> getChildren() {
        return children;
    }
}
