package com.solvavo.middleware.healthcheck;

/**
 * Health report of an on-premise node.
 */
public class OnPremMobileFabricHealthCheck implements AppHealthCheck {
}
