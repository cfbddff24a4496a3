package com.wellato.dataadapter.annotations.adapter;

/*
 * Stand-in for the data adapter library's adapter invocation settings.
 */
public class AdapterInvocationProperties {

    private final String adapterClassName;

    public AdapterInvocationProperties(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
