package com.solvavo.middleware.mbaas;

/**
 * The kinds of resources a request names, with their path.
 */
public enum MBAASLogicalUrlEnum {
    INTEGRATION_LOGICAL_ADMIN_URL("/services/"), METADATA_LOGICAL_USER_URL("/metadata/");

    private final String resourcePath;

    MBAASLogicalUrlEnum(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getResourcePath() {
        return resourcePath;
    }
}
