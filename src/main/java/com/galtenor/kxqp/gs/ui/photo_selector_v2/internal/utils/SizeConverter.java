package com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.utils;

public final class SizeConverter {

    private SizeConverter() {
    }

    /**
     * Bytes to megabytes (1 MB = 1024 × 1024 bytes).
     */
    public static float toMegaBytes(long sizeInBytes) {
        return sizeInBytes / 1024f / 1024f;
    }
}
