/*
 * A queue with nothing behind it, used through one shared instance: messages and job notifications
 * are logged at info level and pushMessage returns true. It reports no job-notification queue, and
 * shutdown has nothing to release.
 */
package com.solvavo.middleware.metrics.impl;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The queue of an on-premise node: messages are written to the log.
 */
public final class InMemoryQueueLogService extends AbstractQueueService {

    private static final Logger LOGGER = LogManager.getLogger(InMemoryQueueLogService.class);
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final InMemoryQueueLogService INSTANCE = new InMemoryQueueLogService();

    private InMemoryQueueLogService() {
    }

    public static InMemoryQueueLogService getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isJobsNotificationQueueConfigured() {
        return false;
    }

    @Override
    public boolean pushMessage(JSONObject message) {
        LOGGER.info("Queued message {}", message);
        return true;
    }

    @Override
    public void pushJobNotificationMessage(String jobNotification) {
        LOGGER.info("Job notification {}", jobNotification);
    }

    @Override
    public void shutdown() {
    }

    @Override
    protected List<JSONArray> splitEventsIntoBatches(JSONArray events) {
        // No size limit applies: all events, even an empty array, go into exactly one batch.
        return Collections.singletonList(events);
    }
}
