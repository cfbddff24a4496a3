package com.solvavo.middleware.registry;

import com.solvavo.commons.vo.AppVersion;

/**
 * A published app as the admin database holds it: its id, version and definition (JSON).
 */
public class ApplicationInfo {

    private final AppVersion appVersion;
    private final String definition;

    /** Creates the app row. */
    public ApplicationInfo(AppVersion appVersion, String definition) {
        this.appVersion = appVersion;
        this.definition = definition;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public String getApplicationId() {
        return appVersion.getAppId();
    }

    public String getDefinition() {
        return definition;
    }
}
