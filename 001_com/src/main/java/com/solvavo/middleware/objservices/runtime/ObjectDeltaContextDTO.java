package com.solvavo.middleware.objservices.runtime;

/**
 * The delta context of one object (the point a client's download of it reached).
 */
public class ObjectDeltaContextDTO {
}
