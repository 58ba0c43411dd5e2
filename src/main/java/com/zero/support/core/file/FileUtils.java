package com.zero.support.core.file;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it, without throwing; true when it is
     * gone afterwards.
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            File[] children = file.isDirectory() ? file.listFiles() : null;
            if (children != null) {
                for (File child : children) {
                    deleteQuietly(child);
                }
            }
            return file.delete() || !file.exists();
        } catch (SecurityException e) {
            return false;
        }
    }
}
