package com.solvavo.middleware.processors;

/**
 * The pre- and post-processors configured for an app's services.
 */
public class ServiceProcessorInfo {
}
