/*
 * Holds the storage database server's type, address, credentials, connection limits, JDBC URL,
 * driver class and tablespaces as plain mutable fields, with no checks on what is set.
 */
package com.solvavo.middleware.connectors.dataadapter;

/**
 * The storage database server and how to connect to it.
 */
public class StorageDatabaseDetails {

    private String databaseType;
    private String hostname;
    /**
     * Kept as text, not a number, so nothing is parsed or validated when it is set.
     */
    private String port;
    private String username;
    /**
     * Held as plain text and returned exactly as set.
     */
    private String password;
    private String instanceName;
    /**
     * An int, so it reads 0, not null, until a value is set.
     */
    private int maxConnections;
    /**
     * A long that reads 0 until set; this class fixes no unit for it.
     */
    private long connectionTimeout;
    /**
     * Stored apart from the host, port and instance; nothing here builds it from them or keeps
     * them in step when they change.
     */
    private String jdbcURL;
    private String driverClass;
    /**
     * The tablespace names for data, indexes and large objects stay null unless set.
     */
    private String dataTablespace;
    private String indexTablespace;
    private String lobTablespace;

    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getJdbcURL() {
        return jdbcURL;
    }

    public void setJdbcURL(String jdbcURL) {
        this.jdbcURL = jdbcURL;
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getDataTablespace() {
        return dataTablespace;
    }

    public void setDataTablespace(String dataTablespace) {
        this.dataTablespace = dataTablespace;
    }

    public String getIndexTablespace() {
        return indexTablespace;
    }

    public void setIndexTablespace(String indexTablespace) {
        this.indexTablespace = indexTablespace;
    }

    public String getLobTablespace() {
        return lobTablespace;
    }

    public void setLobTablespace(String lobTablespace) {
        this.lobTablespace = lobTablespace;
    }
}
