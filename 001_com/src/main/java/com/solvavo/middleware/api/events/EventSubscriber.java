package com.solvavo.middleware.api.events;

/**
 * Receives the events of the topics its {@link IntegrationEventSubscriber} annotation names.
 */
public interface EventSubscriber {

    /** Called off the request thread for each event of the subscribed topics. */
    void onEvent(EventData eventData);
}
