package com.galtenor.kxqp.photo_selector.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Picking an icon image: the photo selector with an onLoaded/onError callback, and the icon
 * folders.
 */
public class PhotoSelector {
    private static final PhotoSelector INSTANCE = new PhotoSelector();

    public interface PhotoLoadCallback {
        void onLoaded(Bitmap bitmap);

        void onError(String msg);
    }

    public static PhotoSelector getInstance() {
        return INSTANCE;
    }

    public void load(Activity activity, final PhotoLoadCallback callback) {
        com.galtenor.kxqp.photo_selector.core.PhotoSelector.getInstance().pickImage(activity,
                new com.galtenor.kxqp.photo_selector.core.PhotoSelector.PhotoLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        callback.onLoaded(bitmap);
                    }

                    @Override
                    public void onFailed(String error) {
                        callback.onError(error);
                    }
                });
    }

    /** Saves the bitmap scaled to width x height as dir/name. */
    public boolean save(Bitmap bitmap, int width, int height, String dir, String name) {
        return PhotoBitmapUtil.getInstance().saveBitmap(resizeBitmap(bitmap, width, height, 0, 0), dir, name);
    }

    /** The folder (created if needed) under the app's files for icons of the given kind. */
    public static String createIconPath(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getPhotoDir(Context context) {
        return PhotoBitmapUtil.getPhotoDirectory(context);
    }

    public static Bitmap decodeBitmap(String path, int width, int height) {
        return PhotoBitmapUtil.decodeBitmap(path, width, height);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, int x, int y) {
        return PhotoBitmapUtil.resizeBitmap(bitmap, width, height, x, y);
    }
}
