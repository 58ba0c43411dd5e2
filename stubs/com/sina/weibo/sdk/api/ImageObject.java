/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves under the names the
 * code calls. Weibo share and sign-in are not available here.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/** The image part of a Weibo share. */
public class ImageObject {
    public Bitmap bitmap;

    /** Sets the image. */
    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
