package com.wellato.adapter.service.runtime;

/*
 * Stand-in for the adapter library's named value of a service's output.
 */
public class ServiceOutputParam extends AbstractServiceParam {

    public ServiceOutputParam(String name, Object value) {
        super(name, value);
    }
}
