package com.solvavo.middleware.utilities;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes values for URLs and form bodies.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    /** @return the value URL-encoded in UTF-8; null stays null */
    public static String encode(String value) {
        return value == null ? null : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
