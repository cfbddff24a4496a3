package com.wellato.middleware.db;

import com.wellato.middleware.common.Closer;
import com.solvavo.middleware.connectors.dataadapter.StorageConnectorUtils;
import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the primary class that is used for exposing
 * generic database operations that are supported by all the
 * databases.
 *
 */
@SuppressWarnings("PMD.MethodReturnsInternalArray")
public abstract class DatabaseHelper {

    private static final Logger LOGGER = LogManager.getLogger(DatabaseHelper.class);

    //Object that encapsulates the storage database information
    private final StorageDatabaseDetails storageDatabaseDetails;

    /**
     * This calls the abstract getJdbcConnectionUrl and getDriver before any subclass constructor
     * body runs. Implementations therefore see their own fields at default values here. The
     * passed-in details object is modified in place.
     */
    public DatabaseHelper(final StorageDatabaseDetails storageDetails) {
        storageDatabaseDetails = storageDetails;
        storageDatabaseDetails.setJdbcURL(getJdbcConnectionUrl());
        storageDatabaseDetails.setDriverClass(getDriver());
    }

    /**
     * Creates a database using the schema name passed in as an argument with the user
     * name "databaseName" and the password "databasePassword"
     *
     * @param databaseName
     * @param databasePassword
     * @return true if every create query was executed successfully
     */
    public boolean createDatabase(final String databaseName, final String databasePassword) {
        // &= does not short-circuit, so every create query runs even after one fails. The result
        // is true only if all succeed; an empty query array gives true.
        boolean createDBResult = true;
        for (String executeQuery : getDatabaseCreateQuery(databaseName, databasePassword)) {
            createDBResult &= executeSqlQuery(executeQuery);
        }
        return createDBResult;
    }

    /**
     * Deletes the database matching the database name specified.
     *
     * @param databaseName Name of the database to be deleted
     * @return boolean indicating if the database was successfully deleted.
     * @throws SQLException
     */
    public boolean deleteDatabase(final String databaseName) throws SQLException {
        final String executeQuery = getDatabaseDeleteQuery(databaseName);
        // Unlike createDatabase, a SQLException propagates to the caller here.
        return executeQuery(executeQuery);
    }

    /**
     * Return the appropriate properties for the database that the migration scripts will
     * run on.
     *
     * @return
     */
    public abstract Map<String, String> getComponentProperties();

    /**
     * Returns a connection to the storage database appropriate for the respective database
     * implementors.
     *
     * @return Connection object to the storage database.
     * @throws SQLException
     */
    public abstract Connection getDatabaseConnection() throws SQLException;

    public String getHostIP() {
        return storageDatabaseDetails.getHostname();
    }

    public String getPort() {
        return storageDatabaseDetails.getPort();
    }

    /**
     * Executes the database migration scripts provided for the respective databases.
     *
     * @param databaseName
     *            of the database for which the migration needs to be run.
     *
     * @param migrationScriptLocation
     * @param flywayProperties
     * @param flywayEnabled
     */
    public abstract boolean executeDatabaseMigrationScripts(String databaseName, String[] migrationScriptLocation,
            Map<String, String> flywayProperties, boolean flywayEnabled)
            throws SQLException;

    /**
     * Returns the system database connection for the given database type.
     *
     * @throws SQLException
     */
    public abstract Connection getSystemDatabaseConnection() throws SQLException;

    /**
     * This method safely closes the database connection
     *
     * @param conn
     */
    private void safeConnectionClose(final Connection conn) {
        // Close failures are only logged, so cleanup never throws.
        if (null != conn) {
            try {
                conn.close();
            } catch (SQLException e) {
                LOGGER.error("Unable to close the database connection.", e);
            }
        }
    }

    /**
     * getDatabaseCreateQuery
     *
     * @return SQL create query to create a database on your respective database.
     */
    protected abstract String[] getDatabaseCreateQuery(final String databaseName,
            final String databasePassword);

    /**
     * @param databaseName
     *
     * @return SQL Delete query to delete a particular schema on your respective database.
     */
    protected abstract String getDatabaseDeleteQuery(final String databaseName);

    /**
     * getDriver
     *
     * @return db driver
     */
    public abstract String getDriver();

    /**
     * Returns the list of fields which have not been specified in the system properties.
     *
     * @return
     */
    public ArrayList<String> getMissingFields() {
        // Names are listed in check order: username, password, hostname, port.
        final ArrayList<String> listUnspecifiedField = new ArrayList<>();

        addIfNull(listUnspecifiedField, storageDatabaseDetails.getUsername(), "storage_database_username");
        addIfNull(listUnspecifiedField, storageDatabaseDetails.getPassword(), "storage_database_password");
        addIfNull(listUnspecifiedField, storageDatabaseDetails.getHostname(), "storage_database_hostname");
        addIfNull(listUnspecifiedField, storageDatabaseDetails.getPort(), "storage_database_port");

        return listUnspecifiedField;
    }

    /**
     * getJdbcUrlWithDatabaseName
     *
     * @param databaseName
     * @return
     */
    public abstract String getJdbcUrlWithDatabaseName(String databaseName);

    /**
     * Returns a JDBC connection to the database.
     *
     * @return the connection pertaining to the respective database type.
     * @throws SQLException
     */
    protected abstract Connection getJdbcConnectionDatabase(String databaseName) throws SQLException;

    /**
     * Returns JDBC connection url for the respective database.
     *
     * @return
     */
    protected abstract String getJdbcConnectionUrl();

    /**
     * getDatabaseType
     *
     * @return database type
     */
    public abstract String getDatabaseType();

    /**
     * Executes a valid SQL query on the system database connection.
     *
     * @param sqlQuery
     * @return true if the statement did not return a result set.
     * @throws SQLException
     */
    protected boolean executeQuery(final String sqlQuery) throws SQLException {
        // Each call opens and closes its own system connection, closing the statement before the
        // connection. True only means no result set was produced, not that any rows changed.
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = getSystemDatabaseConnection();
            stmt = conn.createStatement();
            // execute returns false when the statement produced no result set
            return !stmt.execute(sqlQuery);
        } finally {
            Closer.closeQuietly(stmt);
            safeConnectionClose(conn);
        }
    }

    /**
     * Executes an SQL query. It is used for safely executing queries without failure resulting due
     * to SQLException.
     *
     * @param sqlQuery
     */
    protected boolean executeSqlQuery(final String sqlQuery) {
        boolean isQueryExecuted = false;
        try {
            // On SQLException the flag stays false, so the failure is logged twice: once here with
            // the exception and once by logExecuteSqlResult without it.
            isQueryExecuted = executeQuery(sqlQuery);
        } catch (SQLException e) {
            logError(sqlQuery, e);
        }

        logExecuteSqlResult(sqlQuery, isQueryExecuted);
        return isQueryExecuted;
    }

    /**
     * Helper method to add a missing field based on the field.
     *
     * @param listUnspecifiedFields
     * @param fieldValue
     * @param fieldName
     */
    protected void addIfNull(final ArrayList<String> listUnspecifiedFields, final String fieldValue,
            final String fieldName) {
        // Blank counts as missing, not only null: empty or whitespace-only values are added too.
        if (StringUtils.isBlank(fieldValue)) {
            listUnspecifiedFields.add(fieldName);
        }
    }

    /**
     * Logs the result of SQL execution.
     *
     * @param sqlQuery
     * @param isSuccess
     */
    protected void logExecuteSqlResult(final String sqlQuery, final boolean isSuccess) {
        if (isSuccess) {
            LOGGER.info("Successfully executed: {}", sqlQuery);
        } else {
            logError(sqlQuery, null);
        }
    }

    /**
     * Default logging method for exception occurred during SQL Execution
     *
     * @param sqlQuery
     * @param exception
     */
    protected void logError(final String sqlQuery, final SQLException exception) {
        LOGGER.error("Exception occurred while executing query: {}", sqlQuery, exception);
    }

    /**
     * Returns the schema name; same as getStorageDatabaseName.
     *
     * @param appId
     * @param environmentIdentifier
     * @return
     */
    public String getStorageSchemaName(final String appId, final String environmentIdentifier) {
        return getStorageDatabaseName(appId, environmentIdentifier);
    }

    public String getStorageDatabaseName(final String appId, final String environmentIdentifier) {
        // A null appId throws NullPointerException here. With a blank environmentIdentifier the
        // result is appId alone. Otherwise it is appId, "_", and the first part returned by
        // getFirstPartFromEnvGUID.
        final StringBuilder schemaName = new StringBuilder(appId);
        if (StringUtils.isNotBlank(environmentIdentifier)) {
            schemaName.append("_")
                    .append(StorageConnectorUtils.getFirstPartFromEnvGUID(environmentIdentifier));
        }

        return schemaName.toString();
    }

    /**
     * Returns an object that encapsulates the storage database info and its connectivity details.
     *
     * @return
     */
    public StorageDatabaseDetails getStorageDatabaseDetails() {
        return storageDatabaseDetails;
    }

    /**
     * Returns the storage database details specific to the appId and the environment identifier
     *
     * @param appId
     * @param environmentIdentifier
     * @return
     */
    public StorageDatabaseDetails getStorageDatabaseDetails(final String appId, final String environmentIdentifier) {
        final String databaseName = getStorageDatabaseName(appId, environmentIdentifier);
        // This overwrites the URL on the single shared details object, replacing the constructor's
        // URL. It returns that same instance, so the last call wins for every holder.
        storageDatabaseDetails.setJdbcURL(getJdbcUrlWithDatabaseName(databaseName));
        return storageDatabaseDetails;
    }
}
