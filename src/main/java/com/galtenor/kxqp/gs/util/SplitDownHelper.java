package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.gs.multi.down.model.DownBean;

import java.io.File;

/**
 * Prepares the folders a split download writes into.
 */
public class SplitDownHelper {

    /** Creates the folder of the bean's download file when it is missing. */
    public static void ensureSplitPath(DownBean bean) {
        if (bean == null || bean.filePath == null) {
            return;
        }
        File parent = new File(bean.filePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
