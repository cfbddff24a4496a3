package com.solvavo.middleware.common;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Server settings.
 */
public final class ServerProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    public static final ServerProperties<String> CUSTOM_SERVICE_RESPONSE_HEADERS = new ServerProperties<>(
            "CUSTOM_SERVICE_RESPONSE_HEADERS", String.class, null);
    public static final ServerProperties<Integer> NUMBER_OF_NODES = new ServerProperties<>("NUMBER_OF_NODES",
            Integer.class, 1);
    public static final ServerProperties<Boolean> SERVICES_WAR = new ServerProperties<>("SERVICES_WAR",
            Boolean.class, true);
    /** Whether values inside a dataset go into a JSON request template escaped. */
    public static final ServerProperties<Boolean> ENABLE_JSON_ENCODING_IN_DATASET = new ServerProperties<>(
            "ENABLE_JSON_ENCODING_IN_DATASET", Boolean.class, false);

    private ServerProperties(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }

    /** @return whether this deployment serves the integration services */
    public static boolean isServicesWar() {
        return SERVICES_WAR.getFromConfig();
    }
}
