package com.wellato.mobilefabric.timer.event;

import com.wellato.mobilefabric.timer.FabricTimerConfig;
import com.wellato.mobilefabric.timer.MetricsReporter;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in for the shared library's event timer reporter: writes the figures of the event timers
 * (FabricEventTimer) to the table named by the prefix, at start, every period and at stop. The
 * flag the caller passes is not used here.
 */
public final class FabricEventTimerReporterController {

    private static final Logger LOGGER = LogManager.getLogger(FabricEventTimerReporterController.class);
    private static MetricsReporter reporter;

    private FabricEventTimerReporterController() {
    }

    public static synchronized void startFabricEventTimerReporter(String instanceId, DataSource dataSource,
            String tablePrefix, boolean flag) {
        stopFabricEventTimerReporter();
        if (dataSource == null) {
            LOGGER.warn("No database: the event metrics are not written");
            return;
        }
        reporter = new MetricsReporter("event", FabricTimerConfig.getReporterPollingPeriodInMinutes(),
                () -> FabricEventTimer.STATS.writeTo(dataSource, tablePrefix, instanceId));
    }

    public static synchronized void stopFabricEventTimerReporter() {
        if (reporter != null) {
            reporter.stop();
            reporter = null;
        }
    }
}
