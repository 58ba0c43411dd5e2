package com.galtenor.kxqp.callback;

import android.graphics.Bitmap;

/**
 * Hears how loading an image into a view ended.
 */
public interface ImageLoadingListener {

    void onLoadingComplete(Bitmap loadedBitmap);

    void onLoadingFailed();
}
