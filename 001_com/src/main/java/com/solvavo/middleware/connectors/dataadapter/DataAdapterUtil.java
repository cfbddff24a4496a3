package com.solvavo.middleware.connectors.dataadapter;

import com.solvavo.middleware.registry.AppCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Initialises the data adapters of an app cache.
 */
public final class DataAdapterUtil {

    private static final Logger LOGGER = LogManager.getLogger(DataAdapterUtil.class);

    private DataAdapterUtil() {
    }

    /** Takes note of reloaded jars and updated services; no data adapter is configured here. */
    public static void performAdapterIntialization(AppCache appCache) {
        LOGGER.debug("Data adapters: jars reloaded {}, services updated {}",
                appCache.getDataAdapterCache().isJarRefresh(), appCache.getDataAdapterCache().getUpdatedServices());
        appCache.getDataAdapterCache().setJarRefresh(false);
    }
}
