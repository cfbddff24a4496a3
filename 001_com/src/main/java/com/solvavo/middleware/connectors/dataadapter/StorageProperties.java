/*
 * Declares the storage settings as typed ConfigProperty constants. Text settings use the
 * one-argument constructor, which fixes the type to String with a null default. The connection
 * limit and the timeout in seconds carry Integer and Long types, with defaults of 10 and 30.
 */
package com.solvavo.middleware.connectors.dataadapter;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the storage database server on which apps get their own databases: its type
 * ({@code mysql}, {@code mariadb}, {@code sqlserver} or {@code oracle}), address, and a user that
 * may create databases and users.
 */
public final class StorageProperties<T> extends ConfigProperty<T> {

    /**
     * Each of these text settings passes a null default to ConfigProperty.
     */
    public static final StorageProperties<String> DB_TYPE = new StorageProperties<>("storage_database_type");
    public static final StorageProperties<String> DB_HOSTNAME = new StorageProperties<>("storage_database_hostname");
    public static final StorageProperties<String> DB_PORT = new StorageProperties<>("storage_database_port");
    public static final StorageProperties<String> DB_USERNAME = new StorageProperties<>("storage_database_username");
    public static final StorageProperties<String> DB_PASSWORD = new StorageProperties<>("storage_database_password");
    public static final StorageProperties<String> DB_INSTANCE = new StorageProperties<>("storage_database_instance");
    public static final StorageProperties<String> DATA_TABLESPACE = new StorageProperties<>(
            "storage_database_data_tablespace");
    public static final StorageProperties<String> INDEX_TABLESPACE = new StorageProperties<>(
            "storage_database_index_tablespace");
    public static final StorageProperties<String> LOB_TABLESPACE = new StorageProperties<>(
            "storage_database_lob_tablespace");
    public static final StorageProperties<String> SQLSERVER_DEFAULT_SCHEMA = new StorageProperties<>(
            "storage_database_sqlserver_default_schema");
    public static final StorageProperties<Integer> DB_MAX_CONNECTIONS = new StorageProperties<>(
            "storage_database_max_connections", Integer.class, 10);
    /**
     * The default is written as 30L so that it boxes to a Long; a plain 30 would box to Integer
     * and not match Class<Long>.
     */
    public static final StorageProperties<Long> DB_CONNECTION_TIMEOUT_IN_SECS = new StorageProperties<>(
            "storage_database_connection_timeout_in_secs", Long.class, 30L);

    /**
     * The cast cannot be checked at run time; it holds because every one-argument use here
     * declares StorageProperties<String>.
     */
    @SuppressWarnings("unchecked")
    private StorageProperties(String name) {
        this(name, (Class<T>) String.class, null);
    }

    /**
     * Private, so the constants above are the only instances.
     */
    private StorageProperties(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }
}
