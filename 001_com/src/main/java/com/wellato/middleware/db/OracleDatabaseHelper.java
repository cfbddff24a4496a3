package com.wellato.middleware.db;

import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;

/**
 * Storage databases on Oracle: an app's database is a user (schema) of the instance, with the
 * data tablespace as its default and quota on the data, index and LOB tablespaces that are set.
 */
public class OracleDatabaseHelper extends JdbcDatabaseHelper {

    public OracleDatabaseHelper(StorageDatabaseDetails storageDetails) {
        super(storageDetails);
    }

    @Override
    public String getDriver() {
        return "oracle.jdbc.OracleDriver";
    }

    @Override
    public String getDatabaseType() {
        return "oracle";
    }

    @Override
    protected String getJdbcConnectionUrl() {
        return "jdbc:oracle:thin:@//" + getHostIP() + ":" + getPort() + "/"
                + getStorageDatabaseDetails().getInstanceName();
    }

    /** A schema lives in the instance, so its URL is the instance's. */
    @Override
    public String getJdbcUrlWithDatabaseName(String databaseName) {
        return getJdbcConnectionUrl();
    }

    @Override
    protected String[] getDatabaseCreateQuery(String databaseName, String databasePassword) {
        StorageDatabaseDetails details = getStorageDatabaseDetails();
        StringBuilder create = new StringBuilder("CREATE USER \"" + databaseName + "\" IDENTIFIED BY \""
                + databasePassword + "\"");
        if (details.getDataTablespace() != null) {
            create.append(" DEFAULT TABLESPACE ").append(details.getDataTablespace());
        }
        for (String tablespace : new String[] { details.getDataTablespace(), details.getIndexTablespace(),
                details.getLobTablespace() }) {
            if (tablespace != null) {
                create.append(" QUOTA UNLIMITED ON ").append(tablespace);
            }
        }
        return new String[] { create.toString(), "GRANT CREATE SESSION, CREATE TABLE, CREATE VIEW, "
                + "CREATE SEQUENCE, CREATE PROCEDURE TO \"" + databaseName + "\"" };
    }

    @Override
    protected String getDatabaseDeleteQuery(String databaseName) {
        return "DROP USER \"" + databaseName + "\" CASCADE";
    }
}
