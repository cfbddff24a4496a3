package com.solvavo.middleware.service;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.impl.MultiTenantAppCache;

import java.util.Map;

/**
 * Reads environments and their apps from the admin database.
 */
public interface EnvironmentService {

    /** @return the environment details of the single tenant */
    Map<String, String> getEnvironmentDetails() throws TenantException;

    /** @return the environment details of a tenant, empty when unknown */
    Map<String, String> getEnvironmentDetails(String tenantIdentifier) throws TenantException;

    /** @return the app version's metadata, or null when not published */
    ApplicationMetadata fetchAppMetadataFromDatabase(AppVersion appVersion, String schemaName, String envGuid,
            MultiTenantAppCache appCache) throws Exception;
}
