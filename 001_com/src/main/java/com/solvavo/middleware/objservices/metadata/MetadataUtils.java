package com.solvavo.middleware.objservices.metadata;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers of the object-service metadata.
 */
public final class MetadataUtils {

    private static final String DEFAULT_SERVICE_VERSION = "1.0";

    private MetadataUtils() {
    }

    /** @return the requested object-service version, 1.0 when none is asked for */
    public static String getServiceVersionForMetadata(String requestedVersion) {
        return StringUtils.defaultIfBlank(requestedVersion, DEFAULT_SERVICE_VERSION);
    }
}
