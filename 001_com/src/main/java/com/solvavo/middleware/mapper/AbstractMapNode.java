/*
 * Provides a mapper node backed by a map of child elements keyed by name, with get, set, remove
 * and key listing passed straight to that map.
 */
package com.solvavo.middleware.mapper;

import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

abstract class AbstractMapNode extends AbstractNode {

    private final Map<String, NodeElement> childNodes;

    AbstractMapNode() {
        this(new HashMap<>());
    }

    /**
     * The given map is kept, not copied, so changes made through this node show in the caller's
     * map and the reverse.
     */
    AbstractMapNode(Map<String, NodeElement> childNodes) {
        this.childNodes = childNodes;
    }

    @Override
    public NodeElement getValue(String key) {
        return childNodes.get(key);
    }

    @Override
    public void setValue(String key, NodeElement value) {
        childNodes.put(key, value);
    }

    @Override
    public void remove(String key) {
        childNodes.remove(key);
    }

    @Override
    public Set<String> getKeys() {
        // This is the map's own key view, so it reflects later sets and removals.
        return childNodes.keySet();
    }
}
