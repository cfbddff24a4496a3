package com.wellato.mobilefabric.cache.director;

import com.wellato.mobilefabric.cache.FabricCache;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/*
 * Stand-in for the shared cache director: one in-memory cache whose entries expire after their
 * duration (the property cacheExpiry, in seconds, when none is given). A compressed value is kept
 * as the gzip of its Java serialization.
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

        @Override
        public void compressAndInsertIntoCache(String key, Object value, int durationInSeconds) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
                out.writeObject(value);
            } catch (IOException e) {
                throw new MobileFabricRuntimeException("Unable to compress the value of " + key, "COMPRESS", e);
            }
            insertIntoCache(key, new Compressed(bytes.toByteArray()), durationInSeconds);
        }

        @Override
        public Object retrieveFromCacheAndDecompress(String key) {
            Object value = retrieveFromCache(key);
            if (value == null) {
                return null;
            }
            if (!(value instanceof Compressed)) {
                throw new MobileFabricRuntimeException("The value of " + key + " is not compressed", "DECOMPRESS");
            }
            try (ObjectInputStream in = new ObjectInputStream(
                    new GZIPInputStream(new ByteArrayInputStream(((Compressed) value).bytes)))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new MobileFabricRuntimeException("Unable to decompress the value of " + key, "DECOMPRESS", e);
            }
        }
    };

    private static final class Compressed {
        private final byte[] bytes;

        Compressed(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    CacheDirector(Map<String, String> properties) {
        this.properties = properties;
    }

    public FabricCache<String, Object> getCache() {
        return cache;
    }
}
