package com.solvavo.middleware.api.events.impl;

import com.solvavo.middleware.api.events.EventSubscriber;
import com.solvavo.middleware.api.events.IntegrationEventSubscriber;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds who receives each topic: the subscribers found once on the class path (classes of the
 * server's packages annotated {@link IntegrationEventSubscriber}) and the websocket sessions that
 * subscribed. Topics match exactly.
 */
public final class EventController {

    private static final Logger LOGGER = LogManager.getLogger(EventController.class);
    private static final EventController INSTANCE = new EventController();

    private final Map<String, List<EventSubscriber>> subscribers = findSubscribers();
    private final Map<String, Set<Session>> sessions = new ConcurrentHashMap<>();
    private final EventNotifier eventNotifier = new EventNotifier(this);

    private EventController() {
    }

    public static EventController getInstance() {
        return INSTANCE;
    }

    /** @return the notifier that delivers events off the caller's thread */
    public EventNotifier getEventNotifier() {
        return eventNotifier;
    }

    /** @return the subscribers of the topic */
    public List<EventSubscriber> getSubscribers(String topic) {
        return subscribers.getOrDefault(topic, Collections.emptyList());
    }

    /** @return the websocket sessions subscribed to the topic */
    public Set<Session> getSessions(String topic) {
        return sessions.getOrDefault(topic, Collections.emptySet());
    }

    /** Subscribes the websocket session to the topic. */
    public void subscribe(Session session, String topic) {
        sessions.computeIfAbsent(topic, k -> ConcurrentHashMap.newKeySet()).add(session);
    }

    /** Removes the websocket session from all topics. */
    public void unsubscribe(Session session) {
        sessions.values().forEach(topicSessions -> topicSessions.remove(session));
    }

    private static Map<String, List<EventSubscriber>> findSubscribers() {
        Map<String, List<EventSubscriber>> found = new HashMap<>();
        try (ScanResult scan = new ClassGraph().enableAnnotationInfo().acceptPackages("com.solvavo", "com.wellato")
                .overrideClassLoaders(EventController.class.getClassLoader()).scan()) {
            for (ClassInfo classInfo : scan.getClassesWithAnnotation(IntegrationEventSubscriber.class.getName())) {
                Class<?> type = classInfo.loadClass();
                try {
                    EventSubscriber subscriber = (EventSubscriber) type.getDeclaredConstructor().newInstance();
                    for (String topic : type.getAnnotation(IntegrationEventSubscriber.class).topics()) {
                        found.computeIfAbsent(topic, k -> new ArrayList<>()).add(subscriber);
                    }
                    LOGGER.info("Event subscriber {} registered", type.getName());
                } catch (ReflectiveOperationException | ClassCastException e) {
                    LOGGER.error("Unable to create event subscriber {}", type.getName(), e);
                }
            }
        }
        return found;
    }
}
