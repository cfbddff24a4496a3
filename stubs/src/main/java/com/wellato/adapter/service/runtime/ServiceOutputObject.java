package com.wellato.adapter.service.runtime;

/*
 * Stand-in for the adapter library's named object of a service's output.
 */
public class ServiceOutputObject extends AbstractServiceObject {
}
