package com.solvavo.middleware.registry;

/**
 * Marks a cache a tenant holds.
 */
public interface Cacheable {
}
