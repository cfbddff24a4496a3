package com.solvavo.middleware.asset;

/**
 * Asset names: an app's asset file is named {@code <appId>_<version>_<name>}.
 */
final class AssetUtil {

    private AssetUtil() {
    }

    /** @return the file name without the app's prefix, e.g. "swa_1.0_x.dsl" gives "x.dsl" */
    static String removeAssetPrefix(String fileName, String appId, String version) {
        String prefix = appId + "_" + version + "_";
        return fileName.startsWith(prefix) ? fileName.substring(prefix.length()) : fileName;
    }
}
