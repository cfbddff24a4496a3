package com.solvavo.middleware.datasourcelogs;

import com.solvavo.middleware.utilities.MaskUtils;

/**
 * Writes device requests and responses to the diagnostic log.
 */
public final class DiagnosticLogService {

    private DiagnosticLogService() {
    }

    /** Logs the response at debug level, masked. */
    public static void logDeviceResponseData(DeviceResponseData data) {
        MaskUtils.logDebugWithMasking("Device response", "body", data.getBody());
    }
}
