/*
 * Contract for reacting to a timer notification on a node: an optional no-op initialize hook, then
 * process for each notification with that node's info.
 */
package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.dbcommons.entity.NodeInfo;
import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

public interface NotificationObserver {

    default void initialize() throws MobileFabricRuntimeException {
    }

    void process(TimerNotification timerNotification, NodeInfo nodeInfo) throws MobileFabricRuntimeException;
}
