package com.solvavo.middleware.utilities;

/**
 * Locations of configuration files.
 */
public final class ConfigPathUtil {

    private ConfigPathUtil() {
    }

    /** @return the class path location of the data controller's configuration */
    public static String getDataControllerConfigFilePath() {
        return ConfigUtility.getProperty("DATA_CONTROLLER_CONFIG", "dataControllerConfig.xml");
    }
}
