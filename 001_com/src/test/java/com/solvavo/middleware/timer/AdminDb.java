package com.solvavo.middleware.timer;

import static org.junit.Assert.assertEquals;

import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;

/**
 * Rows of the admin database for the timer tests: statements, single values, notifications.
 */
final class AdminDb {

    private AdminDb() {
    }

    /** Runs the statement; returns the generated key, if any. */
    static long update(String sql, Object... params) throws SQLException {
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : 0;
            }
        }
    }

    /** @return the first column of the first row, or null */
    static String value(String sql, Object... params) throws SQLException {
        try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** Sends a notification; returns its id. */
    static long notify(String tenant, String action, String details) throws SQLException {
        return update("INSERT INTO timer_notification (tenant_id, action, details) VALUES (?, ?, ?)", tenant, action,
                details);
    }

    /** @return the status this node wrote for the notification: "completed", "failed: message" or null */
    static String status(long notificationId) throws SQLException {
        return value("SELECT CONCAT(status, IFNULL(CONCAT(': ', error_message), '')) FROM notification_process_status"
                + " WHERE notification_id = ?", notificationId);
    }

    /** Waits up to 20 s for the value to become the expected one (compared as text). */
    static void await(Object expected, Callable<Object> value) throws Exception {
        for (int i = 0; i < 100 && !String.valueOf(expected).equals(String.valueOf(value.call())); i++) {
            Thread.sleep(200);
        }
        assertEquals(String.valueOf(expected), String.valueOf(value.call()));
    }

    /** Waits up to 20 s for the notification's status and returns it. */
    static String awaitStatus(long notificationId) throws Exception {
        for (int i = 0; i < 100 && status(notificationId) == null; i++) {
            Thread.sleep(200);
        }
        return status(notificationId);
    }
}
