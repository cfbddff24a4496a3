/*
 * Adapts an entity list to a list node. Entity nodes added to it contribute their entities, and
 * reading returns the list's entities, each wrapped as an EntityNode.
 */
package com.solvavo.middleware.mapper;

import com.wellato.adapter.model.EntityList;
import com.wellato.mapper.model.AbstractNodeList;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.util.IterableWrapper;

class EntityListNode extends AbstractNodeList {

    private final EntityList entityList;

    /**
     * The default constructor starts from a new empty entity list, so nodes built this way never
     * hold a null list.
     */
    EntityListNode() {
        this(new EntityList());
    }

    EntityListNode(EntityList entityList) {
        this.entityList = entityList;
    }

    public EntityList getEntityList() {
        return entityList;
    }

    @Override
    public Iterable<NodeElement> getNodeElements() {
        // Null is returned only when a null list was passed to the second constructor.
        if (entityList == null) {
            return null;
        }
        return IterableWrapper.transformedIterable(entityList.getEntities(), EntityNode::new);
    }

    @Override
    public void addNodeElement(NodeElement node) {
        // Any element that is not an entity node is ignored.
        if (node instanceof EntityNode) {
            EntityNode entityNode = (EntityNode) node;
            entityList.addEntity(entityNode.getEntity());
        }
    }
}
