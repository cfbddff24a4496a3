package com.solvavo.middleware.objservices.runtime;

import com.solvavo.middleware.request.builder.Row;

/**
 * Tells which conflict, if any, a client's row meets against the backend's record, from the
 * checksum of that record.
 */
public interface ConflictDetector {

    /** @return the conflict when the backend has no record of the row */
    ConflictHolder detectIfBackendHasNoRecord(String serverCheckSum, Row requestRow);

    /** @return the conflict when the backend's record is soft-deleted */
    ConflictHolder detectIfBackendHasRecordWithSoftDeleteSet(String serverCheckSum, Row requestRow);

    /** @return the conflict when the backend has the record */
    ConflictHolder detectIfBackendHasRecord(String serverCheckSum, Row requestRow);
}
