package com.solvavo.middleware.objservices.metadata;

/**
 * The child objects an action of an object supports.
 */
public class SupportedObjectDto {
}
