/*
 * Times one stage of work and records its duration in a MetricsBean under a chosen metrics name.
 * Being AutoCloseable, an instance can sit in a try-with-resources block: the timer starts in the
 * constructor and stops in close. For durations measured elsewhere, the static manualUpdate
 * reports to FabricTimer and the request's bean without a live timer. Both paths end in
 * updateServiceTimeToMetricsBean, which skips a null bean, and both build the child timer name the
 * same way through getTimerName.
 */
package com.solvavo.middleware.metrics;

import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.wellato.mobilefabric.timer.FabricTimer;
import com.wellato.mobilefabric.timer.FabricTimerCategory;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.monitoring.MonitoringUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to create FabricTimers for time measurement. On close it stops the
 * timer, adds the elapsed time to the metrics bean under the metrics name and
 * removes the stage name from the diagnostic context.
 */
public class MWMetricsTimer implements AutoCloseable {

    private static final Logger LOGGER = LogManager.getLogger(MWMetricsTimer.class);

    private final MetricsBean metricsBean;
    private final FabricTimer fabricTimer;
    private final String metricsName;

    /**
     * @param timerName           name of the parent timer; the new timer is
     *                            named after it and the category.
     * @param fabricTimerCategory category of the new timer.
     */
    public MWMetricsTimer(MetricsBean metricsBean, String timerName, FabricTimerCategory fabricTimerCategory,
            String metricsName) {
        this.metricsBean = metricsBean;
        this.metricsName = metricsName;

        // The child name is built before the timer starts, and the parent name is passed as well
        // so the new timer is linked under it.
        String timerNameWithCategory = getTimerName(fabricTimerCategory, timerName);
        this.fabricTimer = FabricTimer.startNew(fabricTimerCategory, timerNameWithCategory, timerName);
        LOGGER.debug("Created Fabric Timer name with timer name {} and parent {}", timerNameWithCategory, timerName);
    }

    @Override
    public void close() {
        // The timer is stopped before its elapsed time is read, so the recorded value covers the
        // whole span up to close.
        fabricTimer.close();
        long elapsedTimeInMilliseconds = fabricTimer.getElapsedTimeInMilliseconds();
        updateServiceTimeToMetricsBean(metricsBean, elapsedTimeInMilliseconds, metricsName);
        // The stage name is removed on every close, after the bean update, even when there is no
        // bean to update.
        DiagnosticContext.removeStageName();
        LOGGER.debug("Updated metrics bean and stopped the Fabric Timer {}", fabricTimer.getTimerName());
    }

    /**
     * Unlike close, this path never touches the DiagnosticContext stage name. The parent name
     * comes from the request, so the child name matches what a timer built with that parent and
     * category would have.
     */
    public static void manualUpdate(DataControllerRequest dcRequest, FabricTimerCategory fabricTimerCategory,
            String metricsName, long elapsedTimeInMilliseconds) {
        String parentTimerName = MonitoringUtils.getParentTimerName(dcRequest);
        String timerName = getTimerName(fabricTimerCategory, parentTimerName);

        FabricTimer.manualUpdate(fabricTimerCategory, timerName, parentTimerName, elapsedTimeInMilliseconds);
        MetricsBean metricsBean = null;
        // Only the bean lookup runs under the request's lock; the update after it runs outside the
        // lock.
        synchronized (dcRequest) {
            metricsBean = MonitoringUtils.getMetricsBeanFromRequest(dcRequest);
        }
        updateServiceTimeToMetricsBean(metricsBean, elapsedTimeInMilliseconds, metricsName);
        LOGGER.debug("Updated metrics bean and manually updated the Fabric Timer {}", timerName);
    }

    /**
     * A null bean is skipped silently, so timing still reaches FabricTimer when no bean is
     * attached to the request.
     */
    private static void updateServiceTimeToMetricsBean(MetricsBean metricsBean, long serviceTime, String durationType) {
        if (metricsBean != null) {
            metricsBean.incrementParamValue(durationType, serviceTime);
        }
    }

    /**
     * For a parent name "p" and a category constant FOO, this returns "p-foo".
     */
    public static String getTimerName(FabricTimerCategory fabricTimerCategory, String parentTimerName) {
        return parentTimerName + "-" + fabricTimerCategory.name().toLowerCase();
    }
}
