package com.wellato.middleware.db;

import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;

/**
 * What the storage database helpers share: connections through the JDBC driver manager as the
 * storage server's user of the details. Database migration scripts are not run here.
 */
abstract class JdbcDatabaseHelper extends DatabaseHelper {

    JdbcDatabaseHelper(StorageDatabaseDetails storageDetails) {
        super(storageDetails);
    }

    @Override
    public Connection getSystemDatabaseConnection() throws SQLException {
        return connect(getJdbcConnectionUrl());
    }

    /** @return a connection to the details' current URL (an app's database once its details were asked for) */
    @Override
    public Connection getDatabaseConnection() throws SQLException {
        return connect(getStorageDatabaseDetails().getJdbcURL());
    }

    @Override
    protected Connection getJdbcConnectionDatabase(String databaseName) throws SQLException {
        return connect(getJdbcUrlWithDatabaseName(databaseName));
    }

    /** @return the type, driver, URL and user of the storage server */
    @Override
    public Map<String, String> getComponentProperties() {
        StorageDatabaseDetails details = getStorageDatabaseDetails();
        return Map.of("type", getDatabaseType(), "driver", getDriver(), "url", details.getJdbcURL(), "user",
                details.getUsername());
    }

    /** Migration scripts are not run here: always throws SQLFeatureNotSupportedException. */
    @Override
    public boolean executeDatabaseMigrationScripts(String databaseName, String[] migrationScriptLocation,
            Map<String, String> flywayProperties, boolean flywayEnabled) throws SQLException {
        throw new SQLFeatureNotSupportedException("Migration scripts are not run for " + databaseName);
    }

    private Connection connect(String url) throws SQLException {
        StorageDatabaseDetails details = getStorageDatabaseDetails();
        return DriverManager.getConnection(url, details.getUsername(), details.getPassword());
    }
}
