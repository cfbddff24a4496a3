package com.wellato.mobilefabric.cache.director;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the shared cache director: one in-memory cache whose entries expire after their
 * duration (the property cacheExpiry, in seconds, when none is given).
 */
public class CacheDirector {

    private final Map<String, String> properties;
    private final FabricCache<String, Object> cache = new FabricCache<String, Object>() {

        private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

        @Override
        public Object retrieveFromCache(String key) {
            Object[] entry = entries.get(key);
            if (entry == null || (long) entry[1] < System.currentTimeMillis()) {
                entries.remove(key);
                return null;
            }
            return entry[0];
        }

        @Override
        public void insertIntoCache(String key, Object value, int durationInSeconds) {
            long seconds = durationInSeconds >= 0 ? durationInSeconds
                    : Long.parseLong(properties.getOrDefault("cacheExpiry", "600"));
            entries.put(key, new Object[] { value, System.currentTimeMillis() + seconds * 1000 });
        }

        @Override
        public void removeFromCache(String key) {
            entries.remove(key);
        }
    };

    CacheDirector(Map<String, String> properties) {
        this.properties = properties;
    }

    public FabricCache<String, Object> getCache() {
        return cache;
    }
}
