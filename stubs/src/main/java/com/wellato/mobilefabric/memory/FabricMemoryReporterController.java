package com.wellato.mobilefabric.memory;

import com.wellato.mobilefabric.timer.MetricsReporter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in for the shared library's memory reporter: while enabled, writes a row (instance_id,
 * report_time, used_memory, max_memory) of the JVM's heap to the table named by the prefix, at
 * start, every period and at stop.
 */
public final class FabricMemoryReporterController {

    private static final Logger LOGGER = LogManager.getLogger(FabricMemoryReporterController.class);
    private static MetricsReporter reporter;

    private FabricMemoryReporterController() {
    }

    public static synchronized void startFabricMemoryReporter(String instanceId, DataSource dataSource,
            String tablePrefix) {
        stopFabricMemoryReporter();
        if (dataSource == null) {
            LOGGER.warn("No database: the memory metrics are not written");
            return;
        }
        reporter = new MetricsReporter("memory", FabricMemoryConfig.getReporterPollingPeriodInMinutes(), () -> {
            if (!FabricMemoryConfig.isEnabled()) {
                return;
            }
            Runtime runtime = Runtime.getRuntime();
            try (Connection con = dataSource.getConnection();
                    PreparedStatement ps = con.prepareStatement("INSERT INTO " + tablePrefix
                            + " (instance_id, report_time, used_memory, max_memory) VALUES (?, ?, ?, ?)")) {
                ps.setString(1, instanceId);
                ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                ps.setLong(3, runtime.totalMemory() - runtime.freeMemory());
                ps.setLong(4, runtime.maxMemory());
                ps.executeUpdate();
            }
        });
    }

    public static synchronized void stopFabricMemoryReporter() {
        if (reporter != null) {
            reporter.stop();
            reporter = null;
        }
    }
}
