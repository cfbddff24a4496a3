package com.solvavo.middleware.classloader;

import java.util.Map;

/**
 * Objects a class loader keeps for the code it loads, keyed by class.
 */
public interface ResourceLookup {

    <T> T getResource(Class<T> clazz);

    <T> void addResource(Class<T> clazz, T instance);

    Map<String, Object> getResources();

    void addResources(Map<String, Object> resources);

    void addResourcesKeyedByClass(Map<Class<?>, Object> resources);
}
