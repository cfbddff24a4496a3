/*
 * Classifies a client delete against the backend record. When the record is missing or
 * soft-deleted, both sides count as deleted. Otherwise, the row checksum decides between no
 * conflict and a server update.
 */
package com.solvavo.middleware.objservices.runtime;

import com.solvavo.middleware.request.builder.Row;
import com.solvavo.middleware.request.builder.RowUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteConflictDetector implements ConflictDetector {

	private static final Logger LOGGER = LogManager.getLogger(DeleteConflictDetector.class);

	@Override
	public ConflictHolder detectIfBackendHasNoRecord(String serverCheckSum, Row requestRow) {
		return new ConflictHolder(ConflictType.CLIENT_DELETE_SERVER_DELETE);
	}

	@Override
	public ConflictHolder detectIfBackendHasRecordWithSoftDeleteSet(String serverCheckSum, Row requestRow) {
		// The soft-delete flag is the only difference from the missing-record case.
		ConflictHolder conflictHolder = new ConflictHolder(ConflictType.CLIENT_DELETE_SERVER_DELETE);
		conflictHolder.setBackendRecordSoftDeleted(true);
		return conflictHolder;
	}

	@Override
	public ConflictHolder detectIfBackendHasRecord(String serverCheckSum, Row requestRow) {
		ConflictHolder conflictHolder = null;
		try {
			// The comparison ignores case. Any exception, such as a null row checksum, is logged
			// and the method returns null.
			if (RowUtil.getChecksumFromRow(requestRow).equalsIgnoreCase(serverCheckSum)) {
				conflictHolder = new ConflictHolder(ConflictType.NONE);
			} else {
				conflictHolder = new ConflictHolder(ConflictType.CLIENT_DELETE_SERVER_UPDATE);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return conflictHolder;
	}
}
