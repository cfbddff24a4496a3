package com.wellato.middleware.common;

import java.io.Closeable;
import java.io.IOException;

/*
 * Stand-in for the shared library's quiet close helper.
 */
public final class Closer {

    private Closer() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do: the resource is done with
            }
        }
    }
}
