package com.solvavo.middleware.config;

/**
 * Logging settings; the log4j2 configuration reads them as {@code ${systemconfig:<name>}}.
 */
public final class LoggerProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /** Folder of the server's log file. */
    public static final LoggerProperties<String> SERVER_LOG_LOCATION = new LoggerProperties<>("SERVER_LOG_LOCATION",
            String.class, "logs");
    /** Folder of the log file of a web app that is not the services web app. */
    public static final LoggerProperties<String> SPA_LOG_LOCATION = new LoggerProperties<>("SPA_LOG_LOCATION",
            String.class, "logs");
    /** Name of the log file; unset, it is derived from the kind of web app. */
    public static final LoggerProperties<String> SERVER_LOG_FILE_NAME = new LoggerProperties<>("SERVER_LOG_FILE_NAME",
            String.class, null);
    /** Name of the services web app's log file. */
    public static final LoggerProperties<String> SERVER_SERVICES_LOG_FILE_NAME = new LoggerProperties<>(
            "SERVER_SERVICES_LOG_FILE_NAME", String.class, "middleware.log");
    public static final LoggerProperties<String> SERVER_LOG_OPTION = new LoggerProperties<>("SERVER_LOG_OPTION",
            String.class, null);
    public static final LoggerProperties<String> SERVER_LOG_LEVEL = new LoggerProperties<>("SERVER_LOG_LEVEL",
            String.class, "info");
    public static final LoggerProperties<String> SERVER_LOGGER_JNDI_NAME = new LoggerProperties<>(
            "SERVER_LOGGER_JNDI_NAME", String.class, null);
    /** Whether the device log endpoint writes the logs clients send. */
    public static final LoggerProperties<Boolean> LOG_DEVICE_LOGS = new LoggerProperties<>("LOG_DEVICE_LOGS",
            Boolean.class, false);
    /** The log level clients are told to send their logs at. */
    public static final LoggerProperties<String> CLIENT_LOG_LEVEL = new LoggerProperties<>("CLIENT_LOG_LEVEL",
            String.class, "error");

    private LoggerProperties(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }

    /** @return whether the setting has the given name */
    public boolean nameEquals(String name) {
        return getName().equals(name);
    }
}
