package com.solvavo.middleware.objservices.metadata;

import java.io.Serializable;

/**
 * The keys by which an object's records are deleted.
 */
public class DeleteKeys implements Serializable {

    private static final long serialVersionUID = 1L;
}
