/*
 * Declares typed config settings of the file storage database; each constant hands ConfigProperty
 * its name, value type and default, here a connection limit of 10.
 */
package com.solvavo.middleware.connectors.dataadapter;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the file storage database.
 */
public final class FileStorageProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    public static final FileStorageProperties<Integer> FILE_STORAGE_DB_MAX_CONNECTIONS = new FileStorageProperties<>(
            "FILE_STORAGE_DB_MAX_CONNECTIONS", Integer.class, 10);

    /**
     * Private, so the constants here are the only instances.
     */
    private FileStorageProperties(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }
}
