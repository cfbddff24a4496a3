package com.solvavo.middleware.metrics;

import org.json.JSONObject;

/**
 * Sends metric events and job notifications to a queue.
 */
public interface QueueService {

    boolean isJobsNotificationQueueConfigured();

    boolean pushMessage(JSONObject message);

    void pushJobNotificationMessage(String jobNotification);

    void shutdown();
}
