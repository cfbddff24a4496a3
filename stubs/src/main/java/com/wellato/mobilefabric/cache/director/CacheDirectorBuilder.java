package com.wellato.mobilefabric.cache.director;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the shared cache director's builder.
 */
public class CacheDirectorBuilder {

    private final Map<String, String> properties = new HashMap<>();

    public CacheDirectorBuilder with(ClassLoader classLoader) {
        return this;
    }

    public CacheDirectorBuilder withProperty(String name, String value) {
        if (value != null) {
            properties.put(name, value);
        }
        return this;
    }

    public CacheDirectorBuilder with(Map<String, String> values) {
        values.forEach((k, v) -> withProperty(k, String.valueOf(v)));
        return this;
    }

    public CacheDirector build() {
        return new CacheDirector(properties);
    }
}
