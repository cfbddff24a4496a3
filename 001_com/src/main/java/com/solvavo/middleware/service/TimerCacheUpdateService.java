package com.solvavo.middleware.service;

import com.solvavo.middleware.registry.ModifiableAppCache;
import com.wellato.middleware.dbcommons.entity.TimerNotification;

import java.sql.Timestamp;

/**
 * Brings a tenant's caches up to date with the admin database.
 */
public interface TimerCacheUpdateService {

    /** Loads every published app into the tenant's app cache. */
    void loadAllServices() throws Exception;

    /**
     * Reloads the server configuration rows.
     *
     * @return the time up to which the configuration is loaded
     */
    Timestamp loadAllAppConfigFromDatabase(Timestamp lastLoaded) throws Exception;

    /** Copies the admin database's jars to the jar folder and reloads the class loader. */
    void reloadJars() throws Exception;

    /** Loads the app version a publish notification names. */
    void loadServices(TimerNotification notification, Timestamp lastNotificationTime) throws Exception;

    /** Removes the app version a delete notification names. */
    void deleteServices(TimerNotification notification, String tenantId) throws Exception;

    /** Loads the asset of that name into the app cache, by the manager of its type. */
    void loadAssetFromDatabaseByAssetName(String assetName, ModifiableAppCache appCache) throws Exception;

    /** Reloads the tenant's configurable properties. */
    void reloadUpdatedConfigServiceParams(Timestamp lastLoaded) throws Exception;
}
