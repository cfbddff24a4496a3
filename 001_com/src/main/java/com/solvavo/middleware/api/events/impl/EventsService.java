package com.solvavo.middleware.api.events.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.solvavo.middleware.api.events.EventData;

import javax.websocket.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Raises the events posted to the events servlet and keeps a websocket client's subscriptions.
 * An event is {"topic": "...", "data": any JSON}; a subscription is {"topics": ["...", ...]}.
 */
public class EventsService {

    private static final Logger LOGGER = LogManager.getLogger(EventsService.class);
    /** Whole numbers in the data stay whole (42, not 42.0). */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private final EventController eventController;

    public EventsService(EventController eventController) {
        this.eventController = eventController;
    }

    /** Raises the event; its data becomes maps, lists, strings, numbers and booleans. */
    public void processEvents(JsonObject events) {
        String topic = events.get("topic").getAsString();
        Object data = GSON.fromJson(events.get("data"), Object.class);
        eventController.getEventNotifier().notify(new EventData(topic, data));
    }

    /** Subscribes the session to the topics of the message. */
    public void onMessage(Session session, String message) {
        for (JsonElement topic : JsonParser.parseString(message).getAsJsonObject().getAsJsonArray("topics")) {
            eventController.subscribe(session, topic.getAsString());
            LOGGER.debug("Session {} subscribed to {}", session.getId(), topic.getAsString());
        }
    }

    /** Removes the session's subscriptions. */
    public void onClose(Session session) {
        eventController.unsubscribe(session);
    }
}
