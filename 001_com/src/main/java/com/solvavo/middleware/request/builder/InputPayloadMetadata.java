package com.solvavo.middleware.request.builder;

/**
 * The request an object operation runs for.
 */
public class InputPayloadMetadata {
}
