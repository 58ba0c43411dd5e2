package com.android.app.network.ssl;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class StreamUtils {

    /** Closes the stream, ignoring null and errors on close. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
