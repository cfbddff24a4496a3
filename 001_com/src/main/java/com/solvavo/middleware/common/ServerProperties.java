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

    /** Whether to record the inputs of the service calls (see RECORD_FILE_LOCATION). */
    public static final ServerProperties<Boolean> RECORD_SERVICES = new ServerProperties<>("RECORD_SERVICES",
            Boolean.class, false);
    /** Folder of the recorded calls; unset, the user's home folder. */
    public static final ServerProperties<String> RECORD_FILE_LOCATION = new ServerProperties<>("RECORD_FILE_LOCATION",
            String.class, null);
    /** Whether this web app is a web app rather than the services web app (names its log file). */
    public static final ServerProperties<Boolean> IS_SPA_WEB_APP = new ServerProperties<>("IS_SPA_WEB_APP",
            Boolean.class, false);
    /** Context path of the web app (names a web app's log file). */
    public static final ServerProperties<String> CONTEXT_PATH = new ServerProperties<>("CONTEXT_PATH", String.class,
            null);

    private ServerProperties(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }

    /** @return whether this deployment serves the integration services */
    public static boolean isServicesWar() {
        return SERVICES_WAR.getFromConfig();
    }
}
