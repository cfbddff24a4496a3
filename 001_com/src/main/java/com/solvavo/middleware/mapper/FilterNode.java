/*
 * Exposes a query Criteria as a read-only node: each key is answered with the criteria's filter
 * value for that key, wrapped as a primitive.
 */
package com.solvavo.middleware.mapper;

import com.wellato.adapter.criteria.Criteria;
import com.wellato.mapper.exception.MapperRuntimeException;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

import java.util.Set;

class FilterNode extends AbstractNode {

  private final Criteria criteria;

  FilterNode(Criteria criteria) {
    this.criteria = criteria;
  }

  public Set<String> getKeys() {
    return null;
  }

  @Override
  public NodeElement getValue(String key) {
    String value = criteria.getFilterValueByKey(key);
    // A key with no filter still yields a primitive node, holding whatever the criteria returned,
    // rather than null.
    return new ObjectNodePrimitive(value);

  }

  /**
   * Writes are ignored without error, but removal throws.
   */
  public void remove(String key) {
    throw new MapperRuntimeException("Can't remove value from Filter node");
  }

  @Override
  public void setValue(String key, NodeElement nodeElement) {
    // No op
  }

}
