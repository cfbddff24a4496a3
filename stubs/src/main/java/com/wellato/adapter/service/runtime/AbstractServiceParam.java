package com.wellato.adapter.service.runtime;

/*
 * Stand-in for the adapter library's named value of a service's input or output.
 */
public abstract class AbstractServiceParam {

    private final String name;
    private final Object value;

    protected AbstractServiceParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
