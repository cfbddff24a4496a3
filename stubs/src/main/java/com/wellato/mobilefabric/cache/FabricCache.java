package com.wellato.mobilefabric.cache;

/*
 * Stand-in for the shared cache client.
 */
public interface FabricCache<K, V> {

    V retrieveFromCache(K key);

    void insertIntoCache(K key, V value, int durationInSeconds);

    void removeFromCache(K key);

    /** Stores the value serialized and compressed. */
    void compressAndInsertIntoCache(K key, V value, int durationInSeconds);

    /** @return the value stored compressed; throws MobileFabricRuntimeException for a value stored plain */
    V retrieveFromCacheAndDecompress(K key);
}
