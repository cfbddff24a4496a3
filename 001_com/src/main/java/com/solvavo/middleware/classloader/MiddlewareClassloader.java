/*
 * URLClassLoader that logs class lookups and also serves as a registry of objects keyed by class.
 * Each object is stored under "env:" plus the fully qualified class name, so the class-keyed
 * methods share one map.
 */
package com.solvavo.middleware.classloader;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MiddlewareClassloader extends URLClassLoader implements ResourceLookup {

    private static final Logger LOGGER = LogManager.getLogger(MiddlewareClassloader.class);

    private static final String DEFAULT_NAME_SPACE = "env:";

    /**
     * getResources returns this live map itself, so entries added through it are visible to
     * getResource.
     */
    private final Map<String, Object> resources = new HashMap<>();
    private final URL[] customResourceUrls;

    public MiddlewareClassloader(final URL[] customClassPathUrls, final ClassLoader parentClassLoader) {
        super(customClassPathUrls, parentClassLoader);
        this.customResourceUrls = customClassPathUrls;
        LOGGER.debug("ctor {}", Arrays.toString(customClassPathUrls));
    }

    @Override
    public Class<?> loadClass(final String name) throws ClassNotFoundException {
        LOGGER.debug("loadClass {}", name);

        try {
            return super.loadClass(name);
        } catch (ClassNotFoundException ex) {
            // The missing class is logged at warn level and the same exception is rethrown
            // unchanged.
            LOGGER.warn("Class {} not found", name, ex);
            throw ex;
        }
    }

    @Override
    public <T> T getResource(final Class<T> clazz) {
        LOGGER.debug("getResource {}", clazz);
        // For example addResource(Foo.class, x) stores x under "env:com.example.Foo", and this
        // call reads that key back; the cast is unchecked.
        return (T) resources.get(DEFAULT_NAME_SPACE + clazz.getName());
    }

    @Override
    public <T> void addResource(final Class<T> clazz, final T instance) {
        LOGGER.debug("addResource {}", clazz);
        addResourceInternal(clazz, instance);
    }

    @Override
    public Map<String, Object> getResources() {
        return resources;
    }

    @Override
    public void addResources(final Map<String, Object> resourcesMap) {
        LOGGER.debug("addResources");
        // Keys are copied as given with no prefix added, so getResource only finds entries whose
        // keys already begin with "env:".
        resources.putAll(resourcesMap);
    }

    @Override
    public void addResourcesKeyedByClass(final Map<Class<?>, Object> source) {
        LOGGER.debug("addResourcesKeyedByClass");
        // Unlike addResources, each class key gets the "env:" prefix applied.
        source.forEach(this::addResourceInternal);
    }

    public URL[] getResourceUrls() {
        return this.customResourceUrls;
    }

    private void addResourceInternal(final Class<?> clazz, final Object instance) {
        resources.put(DEFAULT_NAME_SPACE + clazz.getName(), instance);
    }
}
