/*
 * Implements ImageEngine by loading images from a Uri into an ImageView through Glide, with each
 * request built from Glide.with(context).
 */
package com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.ImageEngine;

public class GlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Thumbnails are center-cropped, decoded at resize by resize pixels, and show placeholder
        // until the load finishes.
        Glide.with(context)
                .load(uri)
                .centerCrop()
                .placeholder(placeholder)
                .override(resize, resize)
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Applies no crop, placeholder or override, so Glide sizes the image to the target view.
        Glide.with(context)
                .load(uri)
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {

    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {

    }
}
