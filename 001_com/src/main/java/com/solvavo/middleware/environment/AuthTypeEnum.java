package com.solvavo.middleware.environment;

/**
 * How users of an environment sign in.
 */
public enum AuthTypeEnum {
    DEFAULT, OAUTH
}
