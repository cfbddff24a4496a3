package com.solvavo.middleware.processor;

/**
 * The settings a processor is configured with.
 */
public interface Configuration {
}
