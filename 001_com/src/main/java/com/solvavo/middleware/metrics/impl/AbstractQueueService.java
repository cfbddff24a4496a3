package com.solvavo.middleware.metrics.impl;

import com.solvavo.middleware.metrics.QueueService;

import java.util.List;

import org.json.JSONArray;

/**
 * Base of the queue services: they split events into batches of their size.
 */
public abstract class AbstractQueueService implements QueueService {

    /** @return the events in batches this queue accepts */
    protected abstract List<JSONArray> splitEventsIntoBatches(JSONArray events);
}
