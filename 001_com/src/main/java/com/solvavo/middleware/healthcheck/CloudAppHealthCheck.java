package com.solvavo.middleware.healthcheck;

/**
 * Health report of a cloud node.
 */
public class CloudAppHealthCheck implements AppHealthCheck {
}
