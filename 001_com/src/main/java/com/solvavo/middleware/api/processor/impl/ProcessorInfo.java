package com.solvavo.middleware.api.processor.impl;

/**
 * A custom processor configured for an object operation.
 */
public class ProcessorInfo {
}
