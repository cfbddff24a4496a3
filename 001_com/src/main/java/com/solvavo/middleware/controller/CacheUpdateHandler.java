package com.solvavo.middleware.controller;

/**
 * Told by the tenant manager whether a tenant's cache is to be updated.
 */
public interface CacheUpdateHandler {

    void updateCache(String envGuid);

    void doNotUpdate(String envGuid);
}
