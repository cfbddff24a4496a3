/*
 * Reuses the MySQL helper's URLs, create and delete queries and multi-statement setting, changing
 * only the driver class and the type.
 */
package com.wellato.middleware.db;

import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;

/**
 * Storage databases on MariaDB, made as on MySQL.
 */
public class MariaDatabaseHelper extends MySQLDatabaseHelper {

    public MariaDatabaseHelper(StorageDatabaseDetails storageDetails) {
        super(storageDetails);
    }

    @Override
    public String getDriver() {
        return "org.mariadb.jdbc.Driver";
    }

    @Override
    public String getDatabaseType() {
        return "mariadb";
    }
}
