package com.wellato.mobilefabric.timer;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in for the shared library's timer reporter: writes the figures of the timers
 * (FabricTimer) to the table named by the prefix, at start, every period and at stop. The flag
 * the caller passes is not used here.
 */
public final class FabricTimerReporterController {

    private static final Logger LOGGER = LogManager.getLogger(FabricTimerReporterController.class);
    private static MetricsReporter reporter;

    private FabricTimerReporterController() {
    }

    public static synchronized void startFabricTimerReporter(String instanceId, DataSource dataSource,
            String tablePrefix, boolean flag) {
        stopFabricTimerReporter();
        if (dataSource == null) {
            LOGGER.warn("No database: the timer metrics are not written");
            return;
        }
        reporter = new MetricsReporter("timer", FabricTimerConfig.getReporterPollingPeriodInMinutes(),
                () -> FabricTimer.STATS.writeTo(dataSource, tablePrefix, instanceId));
    }

    public static synchronized void stopFabricTimerReporter() {
        if (reporter != null) {
            reporter.stop();
            reporter = null;
        }
    }
}
