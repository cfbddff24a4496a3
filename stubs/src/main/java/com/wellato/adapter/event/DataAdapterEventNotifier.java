package com.wellato.adapter.event;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in for the adapter library's event notifier: logs each event it is handed.
 */
public class DataAdapterEventNotifier {

    private static final Logger LOGGER = LogManager.getLogger(DataAdapterEventNotifier.class);

    public void notify(DataAdapterEvent event) {
        LOGGER.info("Event {}", event);
    }
}
