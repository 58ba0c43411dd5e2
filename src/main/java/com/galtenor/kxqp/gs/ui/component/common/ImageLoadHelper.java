package com.galtenor.kxqp.gs.ui.component.common;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.io.File;

public class ImageLoadHelper {

    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        // Uses a corner radius of 0.
        loadImageWithPlaceholder(context, imageUrl, imageView, 0);
    }

    /**
     * cornerRadius is the remote image's corner rounding in dp (callers pass 12); 0 leaves it square.
     */
    public static void loadImageWithPlaceholder(Context context, String imageUrl, ImageView imageView, int cornerRadius) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (imageUrl.startsWith("drawable://")) {
            loadDrawableResource(context, imageUrl, imageView);
            return;
        }

        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            ImageLoader.with(context)
                    .load(imageUrl)
                    .roundedCorners(cornerRadius)
                    .into(imageView);
        } else {
            // The file branch never applies cornerRadius.
            ImageLoader.with(context)
                    .load(new File(imageUrl))
                    .into(imageView);
        }
    }

    private static void loadDrawableResource(Context context, String url, ImageView imgView) {
        String upperCaseName = url.substring("drawable://".length());
        final int resId = ResourceUtil2.getDrawableId(context, upperCaseName);
        Runnable resourceTask = new Runnable() {
            @Override
            public void run() {
                // A non-positive id leaves the view unchanged.
                if (resId > 0) {
                    imgView.setImageResource(resId);
                }
            }
        };
        // setImageResource must run on the main thread: it runs inline when already there, and is
        // otherwise posted through ThreadPool.mainThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            resourceTask.run();
        } else {
            ThreadPool.mainThread(resourceTask);
        }
    }
}
