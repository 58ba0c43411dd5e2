/*
 * Stand-in for the Qiniu cloud storage upload SDK (com.qiniu.android, in the shrunk form the app
 * calls), which no registry serves in this form. No upload server can be reached from here: an
 * upload answers with a failed response, and the app keeps its own error path.
 */
package com.qiniu.android.d;

/**
 * Upload progress: the file's key and the share sent, from 0 to 1.
 */
public interface r {
    void a(String key, double percent);
}
