/*
 * Serializable holder for an application diff, with one map from a key to an ObjectBean and one
 * from a config parameter name to a string value. Both start as empty LinkedHashMaps, so iteration
 * follows insertion order until a setter replaces a map.
 */
package com.solvavo.middleware.registry.impl;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Object representation of the Application Diff
 */
public class ApplicationDiffBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private Map<String, ObjectBean> appDiffMap = new LinkedHashMap<>();
    private Map<String, String> appConfigParmDiffMap = new LinkedHashMap<>();

    public Map<String, ObjectBean> getAppDiffMap() {
        return appDiffMap;
    }

    public void setAppDiffMap(Map<String, ObjectBean> appDiffMap) {
        this.appDiffMap = appDiffMap;
    }

    public Map<String, String> getAppConfigParmDiffMap() {
        return appConfigParmDiffMap;
    }

    public void setAppConfigParmDiffMap(Map<String, String> appConfigParmDiffMap) {
        this.appConfigParmDiffMap = appConfigParmDiffMap;
    }
}
