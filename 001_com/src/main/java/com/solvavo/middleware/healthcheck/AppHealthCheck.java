package com.solvavo.middleware.healthcheck;

/**
 * Reports the health of the server and its caches.
 */
public interface AppHealthCheck {
}
