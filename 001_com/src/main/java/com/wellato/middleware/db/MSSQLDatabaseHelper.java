/*
 * Builds SQL Server connection URLs and the statements that create and drop an app's database
 * together with its login and user, on top of the shared JDBC helper.
 */
package com.wellato.middleware.db;

import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;

import org.apache.commons.lang3.StringUtils;

/**
 * Storage databases on SQL Server: an app's database has a login and user of the same name that
 * owns it, with the default schema given (dbo without one); deleting the database drops the login.
 */
public class MSSQLDatabaseHelper extends JdbcDatabaseHelper {

    private final String defaultSchema;

    public MSSQLDatabaseHelper(StorageDatabaseDetails storageDetails, String defaultSchema) {
        super(storageDetails);
        // A null, empty or blank schema falls back to dbo, so the CREATE USER statement always
        // names one.
        this.defaultSchema = StringUtils.defaultIfBlank(defaultSchema, "dbo");
    }

    @Override
    public String getDriver() {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }

    @Override
    public String getDatabaseType() {
        return "sqlserver";
    }

    @Override
    protected String getJdbcConnectionUrl() {
        String instance = getStorageDatabaseDetails().getInstanceName();
        return "jdbc:sqlserver://" + getHostIP() + ":" + getPort()
                + (StringUtils.isBlank(instance) ? "" : ";instanceName=" + instance);
    }

    @Override
    public String getJdbcUrlWithDatabaseName(String databaseName) {
        return getJdbcConnectionUrl() + ";databaseName=" + databaseName;
    }

    @Override
    protected String[] getDatabaseCreateQuery(String databaseName, String databasePassword) {
        String name = "[" + databaseName + "]";
        // Single quotes in the password are doubled to stay inside the literal; the third entry
        // switches to the new database with USE in the same batch, so the user is created there.
        return new String[] { "CREATE DATABASE " + name,
                "CREATE LOGIN " + name + " WITH PASSWORD = '" + databasePassword.replace("'", "''") + "'",
                "USE " + name + "; CREATE USER " + name + " FOR LOGIN " + name + " WITH DEFAULT_SCHEMA = ["
                        + defaultSchema + "]; ALTER ROLE db_owner ADD MEMBER " + name };
    }

    @Override
    protected String getDatabaseDeleteQuery(String databaseName) {
        return "DROP DATABASE [" + databaseName + "]; DROP LOGIN [" + databaseName + "]";
    }
}
