package com.galtenor.kxqp.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams, readers and cursors, null or not.
 */
public class IoUtil {

    /** Closes the resource; a failure is logged. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w("IoUtil", "close: " + e);
        }
    }

    /** Closes the resource and ignores any failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
