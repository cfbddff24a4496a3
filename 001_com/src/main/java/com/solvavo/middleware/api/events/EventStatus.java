package com.solvavo.middleware.api.events;

/**
 * The states of an event, in order: queued, processing, then processed or failed to notify (a
 * subscriber failed).
 */
public enum EventStatus {
    QUEUED, PROCESSING, PROCESSED, FAILED_TO_NOTIFY
}
