package com.galtenor.kxqp.photo_selector.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.photo_selector.activity.ImageShowActivity;
import com.galtenor.kxqp.photo_selector.bean.PhotoItem;
import com.galtenor.kxqp.photo_selector.entity.PhotoManager;
import com.galtenor.kxqp.photo_selector.util.PhotoBitmapUtil;
import com.galtenor.kxqp.photo_selector.util.PhotoFileHelper;

import java.util.List;

/**
 * Lets the user pick a photo (or take one) in ImageShowActivity, crop it, and hands the cropped
 * bitmap to the callback.
 */
public class PhotoSelector {
    private static final PhotoSelector INSTANCE = new PhotoSelector();
    private static final int MAX_SIZE = 400;

    /** Callers implement one of the two pairs. */
    public interface PhotoLoadCallback {
        default void imageLoadComplete(Bitmap bitmap) {
            onLoaded(bitmap);
        }

        default void imageLoadFailed(String error) {
            onFailed(error);
        }

        default void onLoaded(Bitmap bitmap) {
        }

        default void onFailed(String error) {
        }
    }

    public static PhotoSelector getInstance() {
        return INSTANCE;
    }

    /** Square crop. */
    public void pickImage(Activity activity, PhotoLoadCallback callback) {
        open(activity, false, callback);
    }

    /** Free crop of a single image. */
    public void pickImageSingle(Activity activity, PhotoLoadCallback callback) {
        open(activity, true, callback);
    }

    public void loadPhoto(Activity activity, PhotoLoadCallback callback) {
        open(activity, false, callback);
    }

    private void open(Activity activity, boolean freeCrop, final PhotoLoadCallback callback) {
        if (activity == null) {
            callback.imageLoadFailed("no activity");
            return;
        }
        PhotoFileHelper.getInstance().setCropListener(new Runnable() {
            @Override
            public void run() {
                deliver(callback);
            }
        });
        Intent intent = new Intent(activity, ImageShowActivity.class);
        intent.putExtra("auto_crop", freeCrop);
        activity.startActivity(intent);
    }

    private static void deliver(final PhotoLoadCallback callback) {
        List<PhotoItem> selected = PhotoManager.getInstance().getSelected();
        final Bitmap bitmap = selected.isEmpty() ? null
                : PhotoBitmapUtil.decodeBitmap(selected.get(0).path, MAX_SIZE, MAX_SIZE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    callback.imageLoadComplete(bitmap);
                } else {
                    callback.imageLoadFailed("crop result can't be read");
                }
            }
        });
    }
}
