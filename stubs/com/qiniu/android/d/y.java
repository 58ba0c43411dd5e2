/*
 * Stand-in for the Qiniu cloud storage upload SDK (com.qiniu.android, in the shrunk form the app
 * calls), which no registry serves in this form. No upload server can be reached from here: an
 * upload answers with a failed response, and the app keeps its own error path.
 */
package com.qiniu.android.d;

import java.io.File;

/**
 * Uploads a file under a key with an upload token.
 */
public class y {
    private final c config;

    public y(c config) {
        this.config = config;
    }

    /** Uploads synchronously; here every upload fails, a missing file with its own message. */
    public com.qiniu.android.c.d a(String filePath, String key, String token, z options) {
        if (filePath == null || !new File(filePath).isFile()) {
            return new com.qiniu.android.c.d(-3, key, "file not found: " + filePath);
        }
        return new com.qiniu.android.c.d(-1, key, "upload service not available");
    }
}
