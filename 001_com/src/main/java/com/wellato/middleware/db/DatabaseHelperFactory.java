/*
 * Builds StorageDatabaseDetails either from explicit arguments or from server configuration, then
 * picks a DatabaseHelper subclass by database type name. The public createDatabaseHelper overloads
 * all end in the private one that maps "mysql", "mariadb", "sqlserver" and "oracle" to their
 * helpers, matched case-insensitively. Connection timeouts are taken in seconds and stored in
 * milliseconds. isSupportedDatabase accepts the same four names as the factory.
 */
package com.wellato.middleware.db;

import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.common.S3Config;
import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;
import com.solvavo.middleware.connectors.dataadapter.StorageProperties;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.math.NumberUtils;

public final class DatabaseHelperFactory {

    /**
     * Connections kept back from each node's storage pool when the limit comes from the S3
     * configuration.
     */
    private static final int ADMIN_DB_USED_CONNECTIONS = 10;


    /**
     * createDatabaseHelper
     *
     * @param databaseType
     * @param hostName
     * @param port
     * @param userName
     * @param password
     * @param dbinstance
     * @param defaultSchemaName
     * @param maxConnections
     * @param connectionTimeout
     * @return DatabaseHelper
     */
    public static DatabaseHelper createDatabaseHelper(final String databaseType, final String hostName,
            final String port, final String userName, final String password, final String dbinstance,
            final String defaultSchemaName, final int maxConnections, final long connectionTimeout) {
        final StorageDatabaseDetails storageDatabaseDetails = new StorageDatabaseDetails();
        storageDatabaseDetails.setDatabaseType(databaseType);
        storageDatabaseDetails.setHostname(hostName);
        storageDatabaseDetails.setInstanceName(dbinstance);
        storageDatabaseDetails.setPassword(password);
        storageDatabaseDetails.setPort(port);
        storageDatabaseDetails.setUsername(userName);
        storageDatabaseDetails.setMaxConnections(maxConnections);
        // The timeout argument is in seconds; 30 is stored as 30000 milliseconds.
        storageDatabaseDetails.setConnectionTimeout(TimeUnit.SECONDS.toMillis(connectionTimeout));

        return createDatabaseHelper(storageDatabaseDetails, defaultSchemaName);
    }

    /**
     * Builds the storage database details from the server configuration.
     *
     * @return the populated storage database details
     */
    public static StorageDatabaseDetails populateStorageDatabaseDetails() {
        int maxConnections;
        long connectionTimeout = StorageProperties.DB_CONNECTION_TIMEOUT_IN_SECS.getDefaultValue();
        final StorageDatabaseDetails storageDatabaseDetails = new StorageDatabaseDetails();

        // With S3 support the type is fixed to mysql and the host, port and credentials come from
        // the RDS settings; no instance name or tablespaces are set on this path.
        if(MiddlewareUtils.isAmazonS3Support()) {
            storageDatabaseDetails.setDatabaseType("mysql");
            storageDatabaseDetails.setHostname(ConfigUtility.getProperty(S3Config.RDS_HOSTNAME.name()));
            storageDatabaseDetails.setPort(ConfigUtility.getProperty(S3Config.RDS_PORT.name()));
            storageDatabaseDetails.setUsername(ConfigUtility.getProperty(S3Config.JDBC_DEVICEDB_USER.name()));
            storageDatabaseDetails.setPassword(ConfigUtility.getProperty(S3Config.JDBC_DEVICEDB_PASSWORD.name()));
            final String maxActiveStr = ConfigUtility.getProperty(S3Config.MAX_ACTIVE_DBC.name());
            // The configured maximum is split across nodes with integer division and then reduced
            // by the reserved connections: "100" on 4 nodes gives 25 - 10 = 15, while "30" on 4
            // nodes gives 7 - 10 = -3, which falls back to 5. A non-numeric or missing value also
            // leaves 5.
            maxConnections=5;
            if(NumberUtils.isCreatable(maxActiveStr)) {
                maxConnections = Integer.parseInt(maxActiveStr) / EnvironmentFactory.getEnvironment().getNumberOfNodes();
                maxConnections = maxConnections - ADMIN_DB_USED_CONNECTIONS;
                if(maxConnections <= 0) {
                    maxConnections = 5; //default value
                }
            }

            final String connectionTimeoutStr =
                    ConfigUtility.getProperty(S3Config.RDS_CONNECTION_TIMEOUT.name());
            // A non-numeric or missing timeout keeps the default from
            // DB_CONNECTION_TIMEOUT_IN_SECS.
            if (NumberUtils.isCreatable(connectionTimeoutStr)) {
                connectionTimeout = Long.parseLong(connectionTimeoutStr);
            }
        } else {
            storageDatabaseDetails.setDatabaseType(StorageProperties.DB_TYPE.getFromConfig());
            storageDatabaseDetails.setHostname(StorageProperties.DB_HOSTNAME.getFromConfig());
            storageDatabaseDetails.setPort(StorageProperties.DB_PORT.getFromConfig());
            storageDatabaseDetails.setUsername(StorageProperties.DB_USERNAME.getFromConfig());
            // The configured password is decrypted before it is stored.
            storageDatabaseDetails
                    .setPassword(EncryptDecryptText.decryptText(StorageProperties.DB_PASSWORD.getFromConfig()));
            storageDatabaseDetails.setInstanceName(StorageProperties.DB_INSTANCE.getFromConfig());

            storageDatabaseDetails.setDataTablespace(StorageProperties.DATA_TABLESPACE.getFromConfig());
            storageDatabaseDetails.setIndexTablespace(StorageProperties.INDEX_TABLESPACE.getFromConfig());
            storageDatabaseDetails.setLobTablespace(StorageProperties.LOB_TABLESPACE.getFromConfig());

            // A null value throws NullPointerException on unboxing.
            maxConnections = StorageProperties.DB_MAX_CONNECTIONS.getFromConfig();
            connectionTimeout = StorageProperties.DB_CONNECTION_TIMEOUT_IN_SECS.getFromConfig();
        }

        storageDatabaseDetails.setMaxConnections(maxConnections);
        storageDatabaseDetails.setConnectionTimeout(TimeUnit.SECONDS.toMillis(connectionTimeout));
        return storageDatabaseDetails;
    }

    /**
     * Factory method to return the appropriate DatabaseHelper
     *
     * @return {@link com.wellato.middleware.db.DatabaseHelper} implementation object of the respective supported databases.
     */
    public static DatabaseHelper createDatabaseHelper() {
        // Configuration-driven path: details come from populateStorageDatabaseDetails and the
        // default schema from configuration.
        final StorageDatabaseDetails storageDatabaseDetails = populateStorageDatabaseDetails();
        return createDatabaseHelper(storageDatabaseDetails);

    }

    public static DatabaseHelper createDatabaseHelper(final StorageDatabaseDetails storageDatabaseDetails) {
        // The default schema is read on every call but is only passed on to the SQL Server helper.
        final String defaultSchemaName = StorageProperties.SQLSERVER_DEFAULT_SCHEMA.getFromConfig();
        return createDatabaseHelper(storageDatabaseDetails, defaultSchemaName);
    }

    private static DatabaseHelper createDatabaseHelper(final StorageDatabaseDetails storageDatabaseDetails,
            final String defaultSchemaName) {
        final String dbType = storageDatabaseDetails.getDatabaseType();
        // A null or unknown type matches no branch and ends in IllegalArgumentException.
        if ("mysql".equalsIgnoreCase(dbType)) {
            return new MySQLDatabaseHelper(storageDatabaseDetails);
        } else if ("mariadb".equalsIgnoreCase(dbType)) {
            return new MariaDatabaseHelper(storageDatabaseDetails);
        } else if ("sqlserver".equalsIgnoreCase(dbType)) {
            return new MSSQLDatabaseHelper(storageDatabaseDetails, defaultSchemaName);
        } else if ("oracle".equalsIgnoreCase(dbType)) {
            return new OracleDatabaseHelper(storageDatabaseDetails);
        } else {
            throw new IllegalArgumentException("configured database type not supported for storage service");
        }
    }

    /**
     * Lists the same four type names as the factory, so a type that passes this check can be built
     * by createDatabaseHelper.
     */
    public static boolean isSupportedDatabase(final String dbType) {
        return "mysql".equalsIgnoreCase(dbType)
                || "mariadb".equalsIgnoreCase(dbType)
                || "sqlserver".equalsIgnoreCase(dbType)
                || "oracle".equalsIgnoreCase(dbType);
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private DatabaseHelperFactory() {

    }
}
