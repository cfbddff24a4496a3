package com.solvavo.middleware.common;

/**
 * A custom data provider of the published jars; the class implementing it is found when the jars
 * are loaded.
 */
public interface CustomBackendRequestProvider {
}
