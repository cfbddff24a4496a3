/*
 * Names of notification actions; each name is the key under which an observer is registered and
 * looked up.
 */
package com.solvavo.middleware.timer;

public enum TimerActions {
    SERVICES_PUBLISH, SERVICES_DELETE, HEALTH_CHECK, SSL_CERTS_CREATE, SSL_CERTS_DELETE, ASSET_UPDATE, ASSET_DELETE;
}
