package com.galtenor.kxqp.photo_selector.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galtenor.kxqp.photo_selector.core.PhotoSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmaps of the photo selector: picking one, decoding, resizing and saving it.
 */
public class PhotoBitmapUtil {
    private static final PhotoBitmapUtil INSTANCE = new PhotoBitmapUtil();

    public interface PhotoCallback {
        void onSuccess(Bitmap bitmap);

        void onFailed(String error);
    }

    public static PhotoBitmapUtil getInstance() {
        return INSTANCE;
    }

    public void selectPhoto(Activity activity, final PhotoCallback callback) {
        PhotoSelector.getInstance().pickImage(activity, new PhotoSelector.PhotoLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                callback.onSuccess(bitmap);
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed(error);
            }
        });
    }

    /** Folder of the user's photos. */
    public static String getPhotoDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "photo");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Folder of saved icons, ending with a separator. */
    public static String getIconDir(Context context) {
        return getPhotoDirectory(context) + File.separator;
    }

    /** Decodes the image file sampled down to about the given size; null when it can't be read. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The part of the bitmap from (x, y) scaled to width x height; the bitmap itself when it
     * already is that.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, int x, int y) {
        if (bitmap == null) {
            return null;
        }
        if (x == 0 && y == 0 && bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        Bitmap part = (x == 0 && y == 0) ? bitmap
                : Bitmap.createBitmap(bitmap, x, y, bitmap.getWidth() - x, bitmap.getHeight() - y);
        return Bitmap.createScaledBitmap(part, width, height, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int x, int y) {
        return resizeBitmap(bitmap, width, height, x, y);
    }

    /** Saves the bitmap as PNG at dir/name. */
    public boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null || dir == null || name == null) {
            return false;
        }
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("PhotoBitmapUtil", "saveBitmap: " + e);
            return false;
        }
    }
}
