package com.solvavo.middleware.connectors.dataadapter;

/**
 * Helpers of the storage databases.
 */
public final class StorageConnectorUtils {

    private StorageConnectorUtils() {
    }

    /** @return the environment GUID's text before its first '-' (all of it without one) */
    public static String getFirstPartFromEnvGUID(String envGuid) {
        int dash = envGuid.indexOf('-');
        return dash < 0 ? envGuid : envGuid.substring(0, dash);
    }
}
