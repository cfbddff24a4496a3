package com.wellato.adapter;

import com.wellato.adapter.metadata.model.EntityMetadata;
import com.wellato.adapter.model.Entity;

/*
 * Stand-in for the adapter library's data adapter: a source of an object's entities.
 */
public interface DataAdapter {

    /** @return a new, empty entity of the metadata's kind */
    Entity createEntity(EntityMetadata entityMetadata);
}
