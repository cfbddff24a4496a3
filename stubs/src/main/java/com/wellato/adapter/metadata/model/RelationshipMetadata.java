package com.wellato.adapter.metadata.model;

/*
 * Stand-in for the adapter library's metadata of a relationship between entity kinds.
 */
public interface RelationshipMetadata {

    /** @return the metadata of the related entity kind */
    EntityMetadata getRelatedEntityMetaData();
}
