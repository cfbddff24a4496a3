package com.wellato.adapter.event;

import com.google.gson.JsonObject;

/*
 * Stand-in for the adapter library's event: its type, the service it is about and its details by
 * name.
 */
public class DataAdapterEvent {

    private final JsonObject json = new JsonObject();
    private final JsonObject details = new JsonObject();

    public DataAdapterEvent(DataAdapterEventType type, String serviceId) {
        json.addProperty("type", type.name());
        json.addProperty("serviceId", serviceId);
        json.add("details", details);
    }

    public void addEventDetails(String name, EventDetail detail) {
        details.add(name, detail.toJson());
    }

    /** @return the event as JSON */
    @Override
    public String toString() {
        return json.toString();
    }
}
