package com.wellato.mobilefabric.util;

import java.lang.reflect.Field;

import org.apache.commons.lang3.reflect.FieldUtils;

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

    /** @return the fields of the class and its superclasses, or null when the class cannot be loaded */
    public static Field[] getAllFields(String className) {
        try {
            return FieldUtils.getAllFields(Class.forName(className));
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
