package com.mibelor.glide.callback;

import android.graphics.drawable.Drawable;

/**
 * Result of an image load that is not bound to a view.
 */
public interface ResourceCallback<R> {
    void onResourceReady(R resource);

    void onLoadFailed(Drawable errorDrawable);

    /**
     * The resource handed to onResourceReady is no longer valid and must not be used.
     */
    default void onResourceCleared(Drawable placeholder) {
    }
}
