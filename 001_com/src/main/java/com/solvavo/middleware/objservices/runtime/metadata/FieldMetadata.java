package com.solvavo.middleware.objservices.runtime.metadata;

/**
 * A field of an object.
 */
public class FieldMetadata {

    private String datatype;

    /** @return the field's data type, e.g. string or number */
    public String getDatatype() {
        return datatype;
    }
}
