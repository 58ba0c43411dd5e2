/*
 * Loads icons into ImageViews through ImageLoader and picks the source from the path string: an
 * http or https URL, a file path or, for app icons only, a resource name. Both loadAppIcon
 * variants tag the view with the requested id or path, so a repeated request for the same icon
 * keeps the current image as placeholder while it loads. loadIcon keeps any current image without
 * checking the tag, and loadIconWithDefaultHolder always starts from the default. All of them
 * share one lazily fetched default drawable, which is also the error image. setImageDrawable loads
 * a raw bitmap and reports to an optional listener.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.mibelor.glide.ImageLoader;
import com.mibelor.glide.callback.ResourceCallback;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.io.File;

/**
 * 用来加载app图标的工具类
 */
public class GlideUtil {
    public static final String TAG = "GlideUtil";
    /**
     * Default icon cached for the rest of the process after the first successful
     * getDefaultDrawable call, fetched with whichever Context arrives first.
     */
    private static Drawable sDefDrawable;

    /**
     * 根据整型资源加载图标
     */
    public static void loadAppIcon(Context context, int resId, ImageView imageView) {
        Drawable defaultDrawable = getDefaultDrawable(context);
        Drawable drawable = defaultDrawable;
        // The current image is reused as placeholder only when the tag is the same Integer resId.
        // A view last tagged with a String path or another id falls back to the default.
        if (imageView.getDrawable() != null && imageView.getTag() != null
                && imageView.getTag() instanceof Integer
                && (int) imageView.getTag() == resId) {
            drawable = imageView.getDrawable();
        }
        // The tag must be set before loading so that the next call can compare against it.
        imageView.setTag(resId);
        ImageLoader.with(context).load(resId).roundedCorners(12).placeholder(drawable).error(defaultDrawable).into(imageView);
    }

    /**
     * 加载应用信息中图标路径对应的图标
     */
    public static void loadAppIcon(Context context, GaltenorAppInfo appInfo, ImageView imageView) {
        final String url = appInfo.getIconPath();
        // With no icon path or no view nothing is loaded, and the view keeps whatever it shows.
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        Drawable defaultDrawable = getDefaultDrawable(context);
        Drawable drawable = defaultDrawable;
        if (imageView.getDrawable() != null && imageView.getTag() != null
                && imageView.getTag() instanceof String
                && TextUtils.equals((String) imageView.getTag(), url)) {
            drawable = imageView.getDrawable();
        }
        imageView.setTag(url);
        // Any string starting with "http" (which includes "https") goes to the URL loader.
        // Otherwise it is tried as an existing file and then as a resource name.
        if (url.startsWith("https") || url.startsWith("http")) {
            ImageLoader.with(context).load(url).roundedCorners(12).placeholder(drawable).error(defaultDrawable).into(imageView);
        } else {
            File file = new File(url);
            if (file.exists()) {
                // Only file loads pass appInfo.versionName as signature; URL loads pass none.
                ImageLoader.with(context).load(file).roundedCorners(12).placeholder(drawable)
                        .signature(appInfo.versionName).error(defaultDrawable).into(imageView);
            } else {
                // The path is treated as a resource name. If nothing is found, the default icon
                // is shown.
                Drawable d = ResourceUtil2.getDrawable(context, url);
                imageView.setImageDrawable(d != null ? d : defaultDrawable);
            }
        }
    }

    public static void loadIcon(Context context, String path, ImageView imageView) {
        if (TextUtils.isEmpty(path) || imageView == null) {
            return;
        }
        Drawable defaultDrawable = getDefaultDrawable(context);
        Drawable drawable;
        // Unlike loadAppIcon, any current image is kept as placeholder without a tag check, so a
        // view that last showed a different path keeps that image until the load finishes.
        if (imageView.getDrawable() == null) {
            drawable = defaultDrawable;
        } else {
            drawable = imageView.getDrawable();
        }
        // Strings that do not start with http are treated only as file paths; there is no
        // resource-name fallback here.
        if (!path.startsWith("https") && !path.startsWith("http")) {
            ImageLoader.with(context).load(new File(path)).roundedCorners(12).placeholder(drawable).error(defaultDrawable).into(imageView);
        } else {
            ImageLoader.with(context).load(path).roundedCorners(12).placeholder(drawable).error(defaultDrawable).into(imageView);
        }
    }

    //始终使用默认图标作为占位图，不沿用已有图片
    public static void loadIconWithDefaultHolder(Context context, String path, ImageView imageView) {
        if (TextUtils.isEmpty(path) || imageView == null) {
            return;
        }
        Drawable drawable = getDefaultDrawable(context);
        if (!path.startsWith("https") && !path.startsWith("http")) {
            ImageLoader.with(context).load(new File(path)).roundedCorners(12).placeholder(drawable).error(drawable).into(imageView);
        } else {
            ImageLoader.with(context).load(path).roundedCorners(12).placeholder(drawable).error(drawable).into(imageView);
        }
    }

    public static void setImageDrawable(Context context, String url, final ImageView imageView, final ImageLoadingListener listener) {
        Log.d(TAG, "setImageDrawable context : " + context + " url : " + url);
        // asBitmap makes the callback receive a Bitmap, which onResourceReady casts. On success
        // the view, if non-null, is set and the listener gets onLoadingComplete. On failure only
        // the listener is told, and the view is left untouched.
        ImageLoader.with(context).asBitmap().load(url).into(new ResourceCallback() {
            @Override
            public void onResourceReady(Object resource) {
                onBitmapReady((Bitmap) resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                Log.d(TAG, "onLoadFailed: ");
                if (listener != null) {
                    listener.onLoadingFailed();
                }
            }

            // The view is set before the listener is notified, so the listener sees the bitmap
            // already displayed.
            public void onBitmapReady(Bitmap bm) {
                Log.d(TAG, "onResourceReady: " + bm);
                if (imageView != null) {
                    imageView.setImageBitmap(bm);
                }
                if (listener != null) {
                    listener.onLoadingComplete(bm);
                }
            }
        });
    }

    private static Drawable getDefaultDrawable(Context context) {
        // If ResourceUtil2 returns null the field stays null, so the lookup is retried on the next
        // call.
        if (sDefDrawable == null) {
            sDefDrawable = ResourceUtil2.getDrawable(context, "default_icon");
        }
        return sDefDrawable;
    }

}
