package com.wellato.adapter.service.runtime;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the adapter library's named list of service data (objects or values).
 */
public abstract class AbstractServiceList {

    private String name;
    private final List<Object> elements = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public List<Object> getElements() {
        return elements;
    }
}
