/*
 * Builds entity-backed nodes for the mapper from a root entity's metadata. The constructor walks
 * the root's relationships once, depth first, and indexes every reachable entity metadata by name.
 * createNode then looks nodes up in that index by node name, while createRootEntity uses the root
 * metadata directly.
 */
package com.solvavo.middleware.mapper;

import com.wellato.adapter.DataAdapter;
import com.wellato.adapter.metadata.model.EntityMetadata;
import com.wellato.adapter.metadata.model.RelationshipMetadata;
import com.wellato.adapter.model.Entity;
import com.wellato.mapper.model.AbstractNodeCreator;
import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.NodeList;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityNodeCreator extends AbstractNodeCreator {

  private final DataAdapter dataAdapter;
  /**
   * Keyed by entity name; when two metadata objects share a name, the one reached later in the
   * walk replaces the earlier one.
   */
  private final Map<String, EntityMetadata> entityMetaDataMap = new HashMap<String, EntityMetadata>();
  private final EntityMetadata rootEntityMetaData;

  public EntityNodeCreator(DataAdapter dataAdapter, EntityMetadata entityMetaData) {
    this.dataAdapter = dataAdapter;
    this.rootEntityMetaData = entityMetaData;
    populateEntityMetaData(this.rootEntityMetaData);
  }

  /**
   * Null metadata, or a null relationship list, ends that branch of the recursion.
   */
  private void populateEntityMetaData(EntityMetadata entityMetadata) {
    if (entityMetadata != null) {
      entityMetaDataMap.put(entityMetadata.getName(), entityMetadata);
      List<RelationshipMetadata> relationsShips = entityMetadata.getRelationships();
      if (relationsShips != null) {
        for (RelationshipMetadata meta : relationsShips) {
          populateEntityMetaData(meta.getRelatedEntityMetaData());
        }
      }
    }
  }

  @Override
  public Node createNode(String nodeName) {
    // The node name must match an entity name collected in the constructor; for any other name the
    // adapter receives null metadata.
    Entity entity = dataAdapter.createEntity(entityMetaDataMap.get(nodeName));
    return new EntityNode(entity);
  }

  @Override
  public NodeList createNodeList(String nodeName) {
    // Returns a new empty list node; the name is not used.
    return new EntityListNode();
  }

  @Override
  public NodePrimitive createNodePrimitive(Object value) {
    return new ObjectNodePrimitive(value);
  }

  public Node createRootEntity() {
    Entity entity = dataAdapter.createEntity(this.rootEntityMetaData);
    return new EntityNode(entity);
  }
}
