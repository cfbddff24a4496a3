package com.wellato.adapter.service.runtime;

/*
 * Stand-in for the adapter library's named value of a service's input.
 */
public class ServiceInputParam extends AbstractServiceParam {

    public ServiceInputParam(String name, Object value) {
        super(name, value);
    }
}
