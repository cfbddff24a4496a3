package com.wellato.mobilefabric.timer;

import java.sql.SQLException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Stand-in helper of the shared library's reporters: runs a report on a daemon thread at start,
 * every period and once more when stopped.
 */
public final class MetricsReporter {

    private static final Logger LOGGER = LogManager.getLogger(MetricsReporter.class);

    /** A report that writes to the database. */
    public interface Report {
        void run() throws SQLException;
    }

    private final String name;
    private final Report report;
    private final ScheduledExecutorService executor;

    public MetricsReporter(String name, int periodInMinutes, Report report) {
        this.name = name;
        this.report = report;
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, name + "-reporter");
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleAtFixedRate(this::runReport, 0, Math.max(1, periodInMinutes), TimeUnit.MINUTES);
    }

    private void runReport() {
        try {
            report.run();
        } catch (SQLException | RuntimeException e) {
            LOGGER.error("The {} report failed", name, e);
        }
    }

    /** Stops the reporter after a last report. */
    public void stop() {
        executor.shutdownNow();
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        runReport();
    }
}
