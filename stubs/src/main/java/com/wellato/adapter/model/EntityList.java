package com.wellato.adapter.model;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the adapter library's list of entities.
 */
public class EntityList {

    private final List<Entity> entities = new ArrayList<>();

    public List<Entity> getEntities() {
        return entities;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }
}
