package com.solvavo.middleware.utilities;

import java.sql.Timestamp;

/**
 * Timestamp helpers.
 */
public final class TimestampUtils {

    private TimestampUtils() {
    }

    /**
     * @return the reloaded time, one second later when it equals the previous one, so the same
     *         rows are not read again
     */
    public static Timestamp incrementByOneSecIfNeeded(Timestamp previous, Timestamp reloaded) {
        if (reloaded != null && reloaded.equals(previous)) {
            return new Timestamp(reloaded.getTime() + 1000);
        }
        return reloaded;
    }
}
