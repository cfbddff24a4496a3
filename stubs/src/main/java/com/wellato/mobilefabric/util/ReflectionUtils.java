package com.wellato.mobilefabric.util;

/*
 * Stand-in for the shared library's reflection helper.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** @return a new instance of the class, or null when it cannot be created */
    public static Object newInstanceQuietly(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
