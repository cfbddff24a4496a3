package com.wellato.mobilefabric.util;

/*
 * Stand-in for the shared utility library's version helper. The library's version format is not
 * known here, so a version is kept as written, without surrounding spaces.
 */
public final class FabricVersion {

    private FabricVersion() {
    }

    /** @return the version to show for a manifest version value */
    public static String convertFabricVersion(String version) {
        return version.trim();
    }
}
