package com.selbero.azimov.util;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) return false;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }

    /** Makes sure the folder exists (making it and its parents if missing); false when it can't be made. */
    public static boolean directoryExists(File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }
}
