package com.wellato.mobilefabric.timer;

/*
 * Stand-in for the shared library's timer categories.
 */
public enum FabricTimerCategory {
    SERVICE, BACKEND_REQUEST
}
