package com.solvavo.middleware.utilities;

import com.solvavo.middleware.exceptions.Opstatus;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

/**
 * Raises unchecked errors with an error code.
 */
public final class FabricRuntimeExceptionUtil {

    private FabricRuntimeExceptionUtil() {
    }

    /** Throws the error of the status, with the cause's message, always. */
    public static void throwFabricRuntimeException(Opstatus opstatus, Exception cause) {
        throw new MobileFabricRuntimeException(opstatus.getMessage(cause.getMessage()), opstatus.getCodeAsString(),
                cause);
    }
}
