/*
 * Pairs an app id with a version as a value. Equality and the hash both follow the two fields, and
 * either field may be null.
 */
package com.solvavo.commons.vo;

import java.util.Objects;

/**
 * An app id with a version.
 */
public class AppVersion {

    private final String appId;
    private final String version;

    /** Creates the pair. */
    public AppVersion(String appId, String version) {
        this.appId = appId;
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppVersion)) {
            return false;
        }
        AppVersion other = (AppVersion) obj;
        return Objects.equals(appId, other.appId) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, version);
    }

    @Override
    public String toString() {
        // For app id "crm" and version "1.0" this gives "crm_1.0". A null field prints as "null".
        return appId + "_" + version;
    }
}
