/*
 * Delivers events on a fixed pool of daemon threads named events-0, events-1 and so on, sized from
 * the workflow thread-count setting. notify marks an event QUEUED and hands it to the pool.
 * deliver then marks it PROCESSING, calls each in-process subscriber of the topic, and sends the
 * event's JSON to each websocket session of the topic, counting every hand-off and each failed one
 * on the event's monitoring data. The event ends PROCESSED when nothing failed, else
 * FAILED_TO_NOTIFY, and the monitoring hears of each of these moves.
 */
package com.solvavo.middleware.api.events.impl;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.solvavo.middleware.api.events.EventData;
import com.solvavo.middleware.api.events.EventStatus;
import com.solvavo.middleware.api.events.EventSubscriber;
import com.solvavo.middleware.appservices.workflow.WorkflowProperties;
import com.solvavo.middleware.monitoring.EventMonitoringUtils;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.websocket.Session;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delivers events on its own threads (the setting KONY_SERVER_WORKFLOW_THREAD_COUNT, as workflows
 * run on them) to the topic's subscribers and websocket sessions. A failing subscriber is logged
 * and counted; the others still get the event.
 */
public class EventNotifier {

    private static final Logger LOGGER = LogManager.getLogger(EventNotifier.class);

    private final EventController eventController;
    private final ExecutorService executor = Executors.newFixedThreadPool(
            WorkflowProperties.WORKFLOW_THREAD_COUNT.getFromConfig(),
            new ThreadFactoryBuilder().setNameFormat("events-%d").setDaemon(true).build());

    EventNotifier(EventController eventController) {
        this.eventController = eventController;
    }

    /** Queues the event for delivery and returns at once. */
    public void notify(EventData eventData) {
        // QUEUED is stamped before the task is submitted, so its time always precedes the
        // PROCESSING time that a pool thread stamps; the wait time is measured between the two.
        eventData.setStatus(EventStatus.QUEUED);
        executor.execute(() -> deliver(eventData));
    }

    private void deliver(EventData eventData) {
        eventData.setStatus(EventStatus.PROCESSING);
        EventMonitoringUtils.updateEventMonitoringData(EventStatus.PROCESSING, eventData);
        for (EventSubscriber subscriber : eventController.getSubscribers(eventData.getTopic())) {
            boolean failed = false;
            try {
                subscriber.onEvent(eventData);
            } catch (RuntimeException e) {
                LOGGER.error("Subscriber {} failed on an event of topic {}", subscriber.getClass().getName(),
                        eventData.getTopic(), e);
                failed = true;
            }
            // Sessions are counted on the same monitoring data as subscribers, so both feed the
            // single count and error count.
            eventData.getMonitoringData().countSubscriber(failed);
        }
        Set<Session> sessions = eventController.getSessions(eventData.getTopic());
        // The JSON is built once and shared by all sessions, and not built at all when no session
        // listens.
        String json = sessions.isEmpty() ? null : eventData.toJson().toString();
        for (Session session : sessions) {
            boolean failed = false;
            try {
                // One session is not written to by two threads at once.
                synchronized (session) {
                    session.getBasicRemote().sendText(json);
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Unable to send an event of topic {} to session {}", eventData.getTopic(), session.getId(), e);
                failed = true;
            }
            eventData.getMonitoringData().countSubscriber(failed);
        }
        // Example: two subscribers and one session whose send fails give a count of 3 and an error
        // count of 1, so the event ends FAILED_TO_NOTIFY.
        EventStatus status = eventData.getMonitoringData().getSubscriberErrorCount() == 0 ? EventStatus.PROCESSED
                : EventStatus.FAILED_TO_NOTIFY;
        eventData.setStatus(status);
        EventMonitoringUtils.updateEventMonitoringData(status, eventData);
    }
}
