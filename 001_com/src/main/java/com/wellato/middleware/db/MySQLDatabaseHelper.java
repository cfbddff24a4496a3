package com.wellato.middleware.db;

import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;

/**
 * Storage databases on MySQL: an app's database has a user of the same name with all rights on
 * it; deleting the database drops that user too.
 */
public class MySQLDatabaseHelper extends JdbcDatabaseHelper {

    public MySQLDatabaseHelper(StorageDatabaseDetails storageDetails) {
        super(storageDetails);
    }

    @Override
    public String getDriver() {
        return "com.mysql.cj.jdbc.Driver";
    }

    @Override
    public String getDatabaseType() {
        return "mysql";
    }

    /** The server's URL allows several statements at once, as the delete query has. */
    @Override
    protected String getJdbcConnectionUrl() {
        return getJdbcUrlWithDatabaseName("") + "?allowMultiQueries=true";
    }

    @Override
    public String getJdbcUrlWithDatabaseName(String databaseName) {
        return "jdbc:" + getDatabaseType() + "://" + getHostIP() + ":" + getPort() + "/" + databaseName;
    }

    @Override
    protected String[] getDatabaseCreateQuery(String databaseName, String databasePassword) {
        String user = "'" + databaseName + "'@'%'";
        return new String[] { "CREATE DATABASE `" + databaseName + "`",
                "CREATE USER " + user + " IDENTIFIED BY '"
                        + databasePassword.replace("\\", "\\\\").replace("'", "''") + "'",
                "GRANT ALL ON `" + databaseName + "`.* TO " + user };
    }

    @Override
    protected String getDatabaseDeleteQuery(String databaseName) {
        return "DROP DATABASE `" + databaseName + "`; DROP USER '" + databaseName + "'@'%'";
    }
}
