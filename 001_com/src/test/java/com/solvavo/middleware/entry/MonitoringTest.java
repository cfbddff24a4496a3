/*
 * Starts the web app with sample-custom.jar published and waits for a memory metrics row written
 * since the start and for the custom servlet to answer. It then stops the app and checks that
 * exactly one timer row for the custom filter, with at least one call, exists since the start.
 * Rows are counted directly through the admin data source, filtered by a time taken just before
 * the start.
 */
package com.solvavo.middleware.entry;

import static org.junit.Assert.assertEquals;

import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * The monitoring started with the web app writes memory figures at start and the timers of the
 * custom filter's calls when it stops.
 */
public class MonitoringTest {

    @Test
    public void metricsTablesGetRowsAfterStartAndAtStop() throws Exception {
        // Taken a second before the start, so every row written from the start on passes the >=
        // filter.
        Timestamp since = new Timestamp(System.currentTimeMillis() - 1000);
        WebAppJetty.publishJar("sample-custom.jar", "home/jar-sources/custom");
        WebAppJetty jetty = new WebAppJetty("/middleware", "true");
        try {
            WebAppJetty.await(
                    () -> count("SELECT COUNT(*) FROM server_env_metrics_day WHERE report_time >= ?", since) > 0);
            WebAppJetty.await(() -> {
                try {
                    // A 200 on the custom path means the request passed through the jar's filter,
                    // giving its timer a call to record.
                    return jetty.send("GET", "/middleware/custom/hello?name=x", null, null).getResponseCode() == 200;
                } catch (Exception e) {
                    return false;
                }
            });
        } finally {
            // The stop comes before the last count, since the timer rows are expected to be
            // written at stop.
            jetty.stop();
            WebAppJetty.update("DELETE FROM jar_module WHERE jar_name = ?", "sample-custom.jar");
        }
        assertEquals(1, count("SELECT COUNT(*) FROM server_timer_metrics_day WHERE report_time >= ?"
                + " AND timer_name = 'SERVICE/custom.TagFilter' AND calls >= 1", since));
    }

    private static int count(String sql, Timestamp since) {
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setTimestamp(1, since);
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always yields one row, so next() is not checked.
                rs.next();
                return rs.getInt(1);
            }
        } catch (Exception e) {
            // Rethrown unchecked so the method can be used inside the await lambdas.
            throw new IllegalStateException(e);
        }
    }
}
