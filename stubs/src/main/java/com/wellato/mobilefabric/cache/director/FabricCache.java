package com.wellato.mobilefabric.cache.director;

/*
 * Stand-in for the shared cache client.
 */
public interface FabricCache<K, V> {

    V retrieveFromCache(K key);

    void insertIntoCache(K key, V value, int durationInSeconds);

    void removeFromCache(K key);
}
