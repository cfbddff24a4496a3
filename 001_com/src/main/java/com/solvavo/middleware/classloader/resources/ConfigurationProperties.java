/*
 * Keeps two thread-safe maps of name to value, one for server properties and one for client app
 * properties. Each map is changed by merging in, removing by name, or clearing both.
 */
package com.solvavo.middleware.classloader.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tenant's configurable properties: server properties and the properties handed to client apps.
 */
public class ConfigurationProperties {

    private final Map<String, String> serverProperties = new ConcurrentHashMap<>();
    private final Map<String, String> clientAppProperties = new ConcurrentHashMap<>();

    public List<String> getAllServerPropertyNames() {
        // A copy of the names, so later changes do not show in the returned list.
        return new ArrayList<>(serverProperties.keySet());
    }

    public List<String> getAllClientAppPropertyNames() {
        return new ArrayList<>(clientAppProperties.keySet());
    }

    /** @return the client app properties */
    public Map<String, String> getAllClientAppProperties() {
        // The live map is returned, not a copy; changes made by the caller go straight into these
        // properties.
        return clientAppProperties;
    }

    public void addOrUpdateServerProperties(Map<String, String> properties) {
        // A null map is ignored. A null key or value inside it makes ConcurrentHashMap throw.
        if (properties != null) {
            serverProperties.putAll(properties);
        }
    }

    public void addOrUpdateClientAppProperties(Map<String, String> properties) {
        if (properties != null) {
            clientAppProperties.putAll(properties);
        }
    }

    public void removeServerProperties(List<String> names) {
        // The list must not be null; names not present are skipped.
        names.forEach(serverProperties::remove);
    }

    public void removeClientAppProperties(List<String> names) {
        names.forEach(clientAppProperties::remove);
    }

    public void clearAllProperties() {
        serverProperties.clear();
        clientAppProperties.clear();
    }
}
