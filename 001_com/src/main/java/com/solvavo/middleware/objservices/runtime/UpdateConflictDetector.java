/*
 * Classifies a client update against the backend record's state. A missing record always yields
 * CLIENT_UPDATE_SERVER_DELETE. For both soft-deleted and live records, a case-insensitive match
 * between the row checksum and the server checksum means no conflict. A mismatch marks a server
 * delete or a server update.
 */
package com.solvavo.middleware.objservices.runtime;

import com.solvavo.middleware.request.builder.Row;
import com.solvavo.middleware.request.builder.RowUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateConflictDetector implements ConflictDetector {

	private static final Logger LOGGER = LogManager.getLogger(UpdateConflictDetector.class);

	@Override
	public ConflictHolder detectIfBackendHasNoRecord(String serverCheckSum, Row requestRow) {
		return new ConflictHolder(ConflictType.CLIENT_UPDATE_SERVER_DELETE);
	}

	@Override
	public ConflictHolder detectIfBackendHasRecordWithSoftDeleteSet(String serverCheckSum, Row requestRow) {
		ConflictHolder conflictHolder = null;
		try {
			// With matching checksums, the result is NONE and the soft-delete flag stays unset,
			// even though the backend record is soft-deleted.
			if (RowUtil.getChecksumFromRow(requestRow).equalsIgnoreCase(serverCheckSum)) {
				conflictHolder = new ConflictHolder(ConflictType.NONE);
			} else {
				conflictHolder = new ConflictHolder(ConflictType.CLIENT_UPDATE_SERVER_DELETE);
				// The flag is set only on the mismatch path.
				conflictHolder.setBackendRecordSoftDeleted(true);
			}
		} catch (Exception e) {
			// An exception here, such as a null row checksum, is logged and the method returns
			// null.
			LOGGER.error(e.getMessage(), e);
		}
		return conflictHolder;
	}

	@Override
	public ConflictHolder detectIfBackendHasRecord(String serverCheckSum, Row requestRow) {
		ConflictHolder conflictHolder = null;
		try {
			if (RowUtil.getChecksumFromRow(requestRow).equalsIgnoreCase(serverCheckSum)) {
				conflictHolder = new ConflictHolder(ConflictType.NONE);
			} else {
				conflictHolder = new ConflictHolder(ConflictType.CLIENT_UPDATE_SERVER_UPDATE);
			}
		} catch (Exception e) {
			// As above, a failed checksum read is logged and the method returns null.
			LOGGER.error(e.getMessage(), e);
		}
		return conflictHolder;
	}
}
