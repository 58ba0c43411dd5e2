package com.galtenor.kxqp.util.master;

import java.io.File;

/**
 * File helpers of the virtual-space side.
 */
public class FileUtil {
    /**
     * Readies a file that the engine is handed (an obb path): its folder is created when missing,
     * and an existing file is made readable by other processes.
     */
    public static void prepareFile(File file) {
        if (file == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.setReadable(true, false);
        }
    }
}
