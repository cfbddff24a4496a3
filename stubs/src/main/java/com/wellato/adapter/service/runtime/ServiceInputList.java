package com.wellato.adapter.service.runtime;

/*
 * Stand-in for the adapter library's named list of a service's input.
 */
public class ServiceInputList extends AbstractServiceList {
}
