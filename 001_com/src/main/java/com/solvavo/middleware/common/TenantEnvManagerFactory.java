/*
 * Creates, on first use, the one writable tenant environment manager the process shares. It picks
 * the multi-tenant or single-tenant kind from TenantUtilities and initializes it before storing
 * it. Double-checked locking on a volatile field makes later calls a plain read.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.connectors.dataadapter.FileStorageProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.EnvironmentService;
import com.solvavo.middleware.service.EnvironmentServiceImpl;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.tenant.impl.MTWritableTenantEnvManager;
import com.solvavo.middleware.tenant.impl.STWritableTenantEnvManager;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.TenantUtilities;

public final class TenantEnvManagerFactory {
    private static final int FILE_STORAGE_DB_MAX_CONNECTIONS = 30;
    /**
     * Volatile, so a thread that reads a non-null value also sees the manager's initialized state.
     */
    private static volatile WritableTenantEnvManager<AppCache> writeableTenantEnvManager;

    public static WritableTenantEnvManager<AppCache> getTenantManager() throws TenantException {
        if (writeableTenantEnvManager == null) {
            synchronized (TenantEnvManagerFactory.class) {
                // Checked again under the class lock so that only one thread creates and
                // initializes the manager. It is shared only once initialize has succeeded.
                if (writeableTenantEnvManager == null) {
                    WritableTenantEnvManager<AppCache> manager;
                    EnvironmentService dbService = new EnvironmentServiceImpl();
                    if (TenantUtilities.isMultiTenant()) {
                        manager = new MTWritableTenantEnvManager(dbService);
                        // Only in multi-tenant mode is the file storage database limit of 30
                        // connections added to the map configuration.
                        ConfigUtility.addPropertyInMapConfiguration(FileStorageProperties.FILE_STORAGE_DB_MAX_CONNECTIONS.getName(),
                                FILE_STORAGE_DB_MAX_CONNECTIONS);
                    } else {
                        manager = new STWritableTenantEnvManager(dbService);
                    }
                    // If initialize throws TenantException, the field stays null, and the next
                    // call tries to create the manager again.
                    manager.initialize();
                    writeableTenantEnvManager = manager;
                }
            }
        }
        return writeableTenantEnvManager;
    }

    private TenantEnvManagerFactory() {
    }
}
