package com.mibelor.glide.callback;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Result of an image load bound to a view: a new load into the same view cancels this one.
 */
public abstract class ViewCallback<R> {
    public final View v;

    public ViewCallback(View v) {
        this.v = v;
    }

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
