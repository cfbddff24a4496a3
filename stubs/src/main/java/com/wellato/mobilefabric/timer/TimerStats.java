package com.wellato.mobilefabric.timer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/*
 * Stand-in helper of the shared library's timers: per timer name the calls, their total time and
 * the calls at or above the threshold (FabricTimerConfig), gathered while timing is enabled and
 * written as rows of a metrics table.
 */
public final class TimerStats {

    private final Map<String, long[]> stats = new ConcurrentHashMap<>();

    /** Counts a call of the timer that took the given time. */
    public void add(String name, long millis) {
        if (!FabricTimerConfig.isEnabled()) {
            return;
        }
        stats.compute(name, (key, figures) -> {
            long[] updated = figures == null ? new long[3] : figures;
            updated[0]++;
            updated[1] += millis;
            updated[2] += millis >= FabricTimerConfig.getThresholdInMilliSeconds() ? 1 : 0;
            return updated;
        });
    }

    /**
     * Writes a row (instance_id, report_time, timer_name, calls, total_ms, slow_calls) per timer
     * with the figures gathered since the last write, which start afresh.
     */
    public void writeTo(DataSource dataSource, String table, String instanceId) throws SQLException {
        if (stats.isEmpty()) {
            return;
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("INSERT INTO " + table
                        + " (instance_id, report_time, timer_name, calls, total_ms, slow_calls) VALUES (?, ?, ?, ?, ?, ?)")) {
            for (String name : stats.keySet()) {
                long[] figures = stats.remove(name);
                ps.setString(1, instanceId);
                ps.setTimestamp(2, now);
                ps.setString(3, name);
                ps.setLong(4, figures[0]);
                ps.setLong(5, figures[1]);
                ps.setLong(6, figures[2]);
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }
}
