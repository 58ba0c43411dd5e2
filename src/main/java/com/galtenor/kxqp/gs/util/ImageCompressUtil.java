package com.galtenor.kxqp.gs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a picked picture for upload at a bounded size.
 */
public final class ImageCompressUtil {

    private ImageCompressUtil() {
    }

    /**
     * The image file decoded no larger than maxWidth x maxHeight (either way round, keeping its
     * aspect); null when the file can't be read as an image.
     */
    public static Bitmap compress(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(maxWidth, maxHeight);
        int shortSide = Math.min(maxWidth, maxHeight);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        int boxW = width >= height ? longSide : shortSide;
        int boxH = width >= height ? shortSide : longSide;
        int sample = 1;
        while (width / (sample * 2) >= boxW && height / (sample * 2) >= boxH) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min(boxW / (float) decoded.getWidth(), boxH / (float) decoded.getHeight()));
        if (scale >= 1f) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
