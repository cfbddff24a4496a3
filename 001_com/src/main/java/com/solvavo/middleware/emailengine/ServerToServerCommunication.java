package com.solvavo.middleware.emailengine;

/**
 * Calls from this server to other servers of the tenant.
 */
public interface ServerToServerCommunication {
}
