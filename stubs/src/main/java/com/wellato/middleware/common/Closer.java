package com.wellato.middleware.common;

/*
 * Stand-in for the shared library's quiet close helper.
 */
public final class Closer {

    private Closer() {
    }

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do: the resource is done with
            }
        }
    }
}
