package com.galtenor.kxqp.gs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: decoding, scaling, cropping, rounding, saving and base64 conversion.
 */
public class BitmapUtil {

    /**
     * Decodes the file scaled down by a power of two so it is not much larger than width x height.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeFile(String path) {
        return decodeSampledBitmap(path, 720, 1280);
    }

    /**
     * The ratio by which the source must shrink to fit inside the target size (at least 1).
     */
    public static double calculateScaleRatio(int targetWidth, int targetHeight, int sourceWidth, int sourceHeight) {
        double ratio = Math.max((double) sourceWidth / targetWidth, (double) sourceHeight / targetHeight);
        return ratio < 1 ? 1 : ratio;
    }

    /**
     * JPEG bytes of the bitmap, lowering the quality until they fit maxSize bytes.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxSize, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSize && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * The centred square of the bitmap, scaled to size x size.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int size) {
        if (bitmap == null || size <= 0) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    /**
     * The bitmap scaled so that its width is the given size, keeping its aspect ratio.
     */
    public static Bitmap scale(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
            return null;
        }
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap roundCorner(Bitmap bitmap, int radius) {
        return toRoundCorner(bitmap, radius);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        return toRoundCorner(bitmap, radius);
    }

    public static Bitmap getRoundedBitmap(Bitmap bitmap, int radius) {
        return toRoundCorner(bitmap, radius);
    }

    /**
     * A mutable ARGB_8888 copy, so every caller gets the same pixel format.
     */
    public static Bitmap normalize(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.isMutable()) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Saves as PNG.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    /**
     * Saves as JPEG.
     */
    public static boolean saveBitmapDefault(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Downloads and decodes the image; null on any failure. Call off the main thread.
     */
    public static Bitmap getBitmapFromUrl(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
