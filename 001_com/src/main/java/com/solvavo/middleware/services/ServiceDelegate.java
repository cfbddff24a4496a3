package com.solvavo.middleware.services;

/**
 * The processor on whose behalf a connector runs a service.
 */
public interface ServiceDelegate {
}
