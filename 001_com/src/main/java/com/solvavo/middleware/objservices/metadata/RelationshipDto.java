package com.solvavo.middleware.objservices.metadata;

import java.io.Serializable;

/**
 * A relationship of an object to another object.
 */
public class RelationshipDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
