package com.wellato.adapter.metadata.model;

import java.util.List;

/*
 * Stand-in for the adapter library's metadata of an entity kind.
 */
public interface EntityMetadata {

    String getName();

    /** @return the relationships to other entity kinds, or null */
    List<RelationshipMetadata> getRelationships();
}
