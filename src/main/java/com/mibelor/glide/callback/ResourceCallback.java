package com.mibelor.glide.callback;

import android.graphics.drawable.Drawable;

/**
 * Result of an image load that is not bound to a view.
 */
public abstract class ResourceCallback<R> {
    public void onResourceReady(R resource) {
    }

    public void onLoadFailed(Drawable errorDrawable) {
    }

    /**
     * The resource handed to onResourceReady is no longer valid and must not be used.
     */
    public void onResourceCleared(Drawable placeholder) {
    }
}
