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

    /** @return the file of the path with the extension appended, its folders made */
    public static File getFileForFileNameAndExtension(String filePath, String extension) {
        File file = new File(filePath + extension);
        file.getParentFile().mkdirs();
        return file;
    }

    /** @return the name with each character other than a letter, digit, '.', '_' or '-' made '_' */
    public static String sanitizeFolderName(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
