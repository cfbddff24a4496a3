/*
 * Wraps a criteria object as a mapper node whose only readable child is filter, served as a
 * FilterNode over the same criteria.
 */
package com.solvavo.middleware.mapper;

import com.wellato.adapter.criteria.Criteria;
import com.wellato.mapper.exception.MapperRuntimeException;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;

import java.util.Set;

@SuppressWarnings("unused")
public class CriteriaNode extends AbstractNode {

    private final Criteria criteria;

    public CriteriaNode(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Set<String> getKeys() {
        // No key set is offered; callers get null rather than an empty set.
        return null;
    }

    @Override
    public NodeElement getValue(String key) {

        // The match ignores case, so Filter and FILTER also work, and a new FilterNode is built on
        // each call.
        if ("filter".equalsIgnoreCase(key)) {
            return new FilterNode(criteria);
        }
        return null;
    }

    @Override
    public void remove(String key) {
        // Removal throws, whereas writes are dropped without effect.
        throw new MapperRuntimeException("Can't remove value from Criteria node");
    }

    @Override
    public void setValue(String key, NodeElement nodeElement) {

    }
}
