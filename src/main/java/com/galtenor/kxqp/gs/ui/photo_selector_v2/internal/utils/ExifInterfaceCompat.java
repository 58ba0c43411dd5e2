/*
 * Builds ExifInterface instances from a file path.
 */
package com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.utils;

import android.media.ExifInterface;

import java.io.IOException;

final class ExifInterfaceCompat {

    private static final String TAG = "ExifInterfaceCompat";

    private ExifInterfaceCompat() {
    }

    /**
     * A null filename fails with a NullPointerException carrying this message, and read errors
     * from ExifInterface surface as IOException.
     */
    public static ExifInterface newInstance(final String filename) throws IOException {
        if (filename == null) {
            throw new NullPointerException("filename should not be null");
        }
        return new ExifInterface(filename);
    }
}
