/*
 * The outcome of checking one row for a conflict. The conflict type is fixed when the object is
 * built, while the soft-delete flag starts false and changes only through
 * setBackendRecordSoftDeleted.
 */
package com.solvavo.middleware.objservices.runtime;

/**
 * The conflict a row meets, and whether the backend's record is soft-deleted.
 */
public class ConflictHolder {

    private final ConflictType conflictType;
    private boolean backendRecordSoftDeleted;

    public ConflictHolder(ConflictType conflictType) {
        this.conflictType = conflictType;
    }

    public ConflictType getConflictType() {
        return conflictType;
    }

    public boolean isBackendRecordSoftDeleted() {
        return backendRecordSoftDeleted;
    }

    public void setBackendRecordSoftDeleted(boolean backendRecordSoftDeleted) {
        this.backendRecordSoftDeleted = backendRecordSoftDeleted;
    }
}
