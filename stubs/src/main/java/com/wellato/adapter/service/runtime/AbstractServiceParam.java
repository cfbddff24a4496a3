package com.wellato.adapter.service.runtime;

/*
 * Stand-in for the adapter library's named value of a service's input or output (its name is
 * not kept).
 */
public abstract class AbstractServiceParam {

    private final Object value;

    protected AbstractServiceParam(String name, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
