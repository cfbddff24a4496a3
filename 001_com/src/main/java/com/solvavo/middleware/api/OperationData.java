package com.solvavo.middleware.api;

/**
 * The service, operation and version a request is for.
 */
public class OperationData {
}
