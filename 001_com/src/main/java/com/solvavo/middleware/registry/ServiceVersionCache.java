package com.solvavo.middleware.registry;

import com.solvavo.commons.vo.AppVersion;

import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The versions known per app id.
 */
public class ServiceVersionCache {

    private final Map<String, TreeSet<String>> versionsByAppId = new ConcurrentHashMap<>();

    /** @return whether any version of the app is known */
    public boolean contains(String appId) {
        return versionsByAppId.containsKey(appId);
    }

    /** Adds a version of an app. */
    public synchronized void putVersion(AppVersion appVersion) {
        versionsByAppId.computeIfAbsent(appVersion.getAppId(), k -> new TreeSet<>(ServiceVersionCache::compare))
                .add(appVersion.getVersion());
    }

    /** Forgets a version of an app. */
    public synchronized void removeVersion(AppVersion appVersion) {
        TreeSet<String> versions = versionsByAppId.get(appVersion.getAppId());
        if (versions != null) {
            versions.remove(appVersion.getVersion());
        }
    }

    /** @return the highest known version of the app, compared number by number, or null */
    public synchronized String getHighestVersion(String appId) {
        TreeSet<String> versions = versionsByAppId.get(appId);
        return versions == null || versions.isEmpty() ? null : versions.last();
    }

    private static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.min(left.length, right.length); i++) {
            int diff = Integer.compare(Integer.parseInt(left[i]), Integer.parseInt(right[i]));
            if (diff != 0) {
                return diff;
            }
        }
        return Integer.compare(left.length, right.length);
    }
}
