package com.wellato.mobilefabric.util;

/*
 * Stand-in for the shared library's equals helper.
 */
public final class EqualsHelper {

    private EqualsHelper() {
    }

    /** @return TRUE for the same object, FALSE for null or another class, else null (compare fields) */
    public static Boolean preCheckEquals(Object self, Object other) {
        if (self == other) {
            return Boolean.TRUE;
        }
        if (other == null || self.getClass() != other.getClass()) {
            return Boolean.FALSE;
        }
        return null;
    }
}
