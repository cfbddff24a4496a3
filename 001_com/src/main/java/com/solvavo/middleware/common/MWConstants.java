package com.solvavo.middleware.common;

import java.util.List;

/**
 * Constants of the middleware.
 */
public final class MWConstants {

    /**
     * Request headers (lower case) never forwarded to a backend: those of the connection, which
     * the backend call sets itself, and the user's claims token.
     */
    public static final List<String> REQUEST_HEADERS_EXCLUDE_LIST = List.of("host", "content-length",
            "transfer-encoding", "connection", "x-kony-authorization");

    private MWConstants() {
    }
}
