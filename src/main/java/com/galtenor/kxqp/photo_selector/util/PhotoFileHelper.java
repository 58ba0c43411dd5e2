package com.galtenor.kxqp.photo_selector.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Files of the photo selector: the crop folder, content URIs for other apps, and the hand-over of
 * a finished crop to whoever asked for the photo.
 */
public class PhotoFileHelper {
    private static final PhotoFileHelper INSTANCE = new PhotoFileHelper();
    private Runnable cropListener;

    public static PhotoFileHelper getInstance() {
        return INSTANCE;
    }

    public static String getCropDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "crop");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static Uri getUri(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    /** The listener runs once, when the next crop is finished. */
    public synchronized void setCropListener(Runnable listener) {
        cropListener = listener;
    }

    public void onCropFinished() {
        Runnable listener;
        synchronized (this) {
            listener = cropListener;
            cropListener = null;
        }
        if (listener != null) {
            listener.run();
        }
    }
}
