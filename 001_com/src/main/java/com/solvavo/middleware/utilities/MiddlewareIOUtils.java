package com.solvavo.middleware.utilities;

import java.io.File;

/**
 * File path helpers.
 */
public final class MiddlewareIOUtils {

    private MiddlewareIOUtils() {
    }

    /** @return whether the folder path holds no parent-folder step */
    public static boolean isDirPathValid(String path) {
        return path != null && !path.contains("..");
    }

    /** @return whether the file name is a plain name, without folders */
    public static boolean isFilePathValid(String fileName) {
        return fileName != null && !fileName.isEmpty() && !fileName.contains("..")
                && new File(fileName).getName().equals(fileName);
    }
}
