/*
 * Lazily builds a single database manager whose admin data source is a MariaDB data source made
 * from the settings, or null when the URL is missing or rejected.
 */
package com.wellato.middleware.db.manager;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Creates the one database manager, whose admin database is set by the settings ADMIN_DB_URL,
 * ADMIN_DB_USER and ADMIN_DB_PASSWORD. Without ADMIN_DB_URL the admin data source is null.
 */
public final class DatabaseManagerFactory {

    private static final Logger LOGGER = LogManager.getLogger(DatabaseManagerFactory.class);
    private static DatabaseManager databaseManager;

    private DatabaseManagerFactory() {
    }

    /** @return the database manager, never null */
    public static synchronized DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            DataSource adminDataSource = createAdminDataSource();
            // The lambda keeps the data source made here, null included, and it is never rebuilt,
            // so settings changed later do not reach it.
            databaseManager = () -> adminDataSource;
        }
        return databaseManager;
    }

    private static DataSource createAdminDataSource() {
        String url = ConfigUtility.getProperty("ADMIN_DB_URL");
        if (StringUtils.isBlank(url)) {
            LOGGER.warn("ADMIN_DB_URL is not set; the server runs without an admin database");
            return null;
        }
        try {
            MariaDbDataSource dataSource = new MariaDbDataSource(url);
            dataSource.setUser(ConfigUtility.getProperty("ADMIN_DB_USER"));
            // An unset password becomes an empty string; the user is passed as read.
            dataSource.setPassword(ConfigUtility.getProperty("ADMIN_DB_PASSWORD", ""));
            return dataSource;
        } catch (SQLException e) {
            // A URL the driver rejects is logged and treated like a missing one.
            LOGGER.error("Invalid ADMIN_DB_URL {}", url, e);
            return null;
        }
    }
}
