package com.solvavo.middleware.utilities;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Decides whether a value goes into the shared cache compressed.
 */
public final class CacheCompressUtil {

    /** Serialized size above which a value is compressed. */
    private static final long COMPRESSION_THRESHOLD_BYTES = 100 * 1024;

    private CacheCompressUtil() {
    }

    /** @return whether the map's Java serialization is larger than 100 KB */
    public static boolean isCompressionRequired(Map<String, Object> map) {
        long[] size = new long[1];
        try (ObjectOutputStream out = new ObjectOutputStream(new OutputStream() {
            @Override
            public void write(int b) {
                size[0]++;
            }

            @Override
            public void write(byte[] b, int off, int len) {
                size[0] += len;
            }
        })) {
            out.writeObject(new HashMap<>(map));
        } catch (IOException e) {
            return false;
        }
        return size[0] > COMPRESSION_THRESHOLD_BYTES;
    }
}
