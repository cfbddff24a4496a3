package com.solvavo.middleware.timer;

/**
 * The states of a node in the admin database.
 */
public enum NodeStatusEnum {
    ACTIVE, SHUTDOWN
}
