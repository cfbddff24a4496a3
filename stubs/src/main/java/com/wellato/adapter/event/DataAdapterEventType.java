package com.wellato.adapter.event;

/*
 * Stand-in for the adapter library's event types.
 */
public enum DataAdapterEventType {
    PostProcessorOutput
}
