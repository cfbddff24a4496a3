/*
 * Holds DefaultNotificationObserver's logger package-private, since interface fields would be
 * public constants.
 */
package com.solvavo.middleware.timer.observers;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class LogHolder {
    static final Logger LOGGER = LogManager.getLogger(DefaultNotificationObserver.class);

    private LogHolder() {

    }
}
