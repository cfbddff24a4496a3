package com.solvavo.middleware.datasourcelogs;

import com.solvavo.middleware.utilities.MaskUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes device requests and responses to the diagnostic log.
 */
public final class DiagnosticLogService {

    private static final Logger LOGGER = LogManager.getLogger(DiagnosticLogService.class);

    private DiagnosticLogService() {
    }

    /** Logs the response at debug level, masked. */
    public static void logDeviceResponseData(DeviceResponseData data) {
        MaskUtils.logDebugWithMasking("Device response", "body", data.getBody());
    }
}
