/*
 * Adapts an adapter Entity to the mapper's node model so the mapper can read and write it by key.
 * Plain field values come back as primitive nodes and related entity collections as
 * EntityListNode, while writes go the other way, with the "_action" key reserved for the entity's
 * op code.
 */
package com.solvavo.middleware.mapper;

import com.wellato.adapter.model.Entity;
import com.wellato.adapter.model.EntityList;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

import java.util.HashSet;
import java.util.Set;

public class EntityNode extends AbstractNode {
  private final Entity entity;

  public EntityNode(Entity entity) {
    this.entity = entity;
  }

  public Entity getEntity() {
    return this.entity;
  }

  @Override
  public NodeElement getValue(String nodeName) {
    // A node built around a null entity reads every key as absent instead of failing.
    if (this.entity != null) {
      // Scalar fields win over relationships: a key is looked up as a related collection only when
      // it has no non-null field value.
      Object fieldValue = this.entity.getFieldValue(nodeName);
      if (fieldValue != null) {
        return new ObjectNodePrimitive(fieldValue);
      }
      fieldValue = this.entity.getRelatedEntities(nodeName);
      if (fieldValue != null) {
        return new EntityListNode((EntityList) fieldValue);
      }
    }
    return null;
  }

  @Override
  public void setValue(String key, NodeElement nodeElement) {
    // Only primitives and EntityListNode values are written; any other kind of element is left out
    // without error.
    if ((nodeElement instanceof NodePrimitive)) {
      Object object = ((NodePrimitive) nodeElement).getValue();
      if ("_action".equalsIgnoreCase(key)) {
        this.entity.setOpCode(((NodePrimitive) nodeElement).getValue().toString());
      } else {
        this.entity.setFieldValue(key, object);
      }
    } else if ((nodeElement instanceof EntityListNode)) {
      EntityListNode entityListNode = (EntityListNode) nodeElement;
      this.entity.setRelatedEntities(key, entityListNode.getEntityList());
    }
  }

  public void remove(String key) {
  }

  /**
   * Keys merge field names and relationship names; a name used for both appears once because the
   * set drops duplicates.
   */
  public Set<String> getKeys() {
    Set<String> keys = new HashSet<String>();
    if (!(this.entity.getFieldNames().isEmpty())) {
      keys.addAll(this.entity.getFieldNames());
    }
    if (this.entity.getRelatedEntityMap() != null) {
      keys.addAll(this.entity.getRelatedEntityMap().keySet());
    }
    return keys;
  }
}
