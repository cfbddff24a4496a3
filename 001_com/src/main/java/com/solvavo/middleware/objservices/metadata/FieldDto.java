/*
 * Holds one field's metadata for the metadata answer, and can be serialized. The name and type are
 * fixed when the object is built, and the other properties keep Java defaults (false, 0, null)
 * until a setter runs, for example when ObjectServiceMetadata applies a field's params through
 * FieldParamEnum.
 */
package com.solvavo.middleware.objservices.metadata;

import java.io.Serializable;

/**
 * The metadata of an object's field in the metadata answer.
 */
public class FieldDto implements Serializable {

    /**
     * Fixed so serialized instances still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
    private final String name;
    /**
     * Taken from the field definition's datatype in ObjectServiceMetadata.
     */
    private final String type;
    private boolean auto_generated;
    private boolean updatable;
    /**
     * Stays null unless the field's params set it.
     */
    private String source_datatype;
    private boolean nullable;
    private boolean creatable;
    /**
     * Stays 0 unless set, so 0 can't be told apart from a length that was never given.
     */
    private int length;
    /**
     * Stays null unless set.
     */
    private String date_format;

    public FieldDto(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public boolean isAuto_generated() {
        return auto_generated;
    }

    public void setAuto_generated(boolean auto_generated) {
        this.auto_generated = auto_generated;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public String getSource_datatype() {
        return source_datatype;
    }

    public void setSource_datatype(String source_datatype) {
        this.source_datatype = source_datatype;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public boolean isCreatable() {
        return creatable;
    }

    public void setCreatable(boolean creatable) {
        this.creatable = creatable;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getDate_format() {
        return date_format;
    }

    public void setDate_format(String date_format) {
        this.date_format = date_format;
    }
}
