package com.wellato.adapter.event;

import com.google.gson.JsonElement;

import java.io.Serializable;

/*
 * Stand-in for the adapter library's event detail: a part of an event, as JSON.
 */
public interface EventDetail extends Serializable {

    JsonElement toJson();
}
