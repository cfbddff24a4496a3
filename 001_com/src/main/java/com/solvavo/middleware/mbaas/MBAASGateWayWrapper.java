package com.solvavo.middleware.mbaas;

/**
 * The identity gateway of an authenticated request.
 */
public class MBAASGateWayWrapper {
}
