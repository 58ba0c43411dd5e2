/*
 * Sets an ImageView's layout size and scale type from a screenshot's pixel size. The target width
 * is 63% of the screen width for centered images, half the screen less 32dp for cards, or a
 * caller-supplied value. The height follows the image's aspect ratio, capped at 1.334 times the
 * width. When the caller has no size, one recorded earlier with cacheImageSize for the same URL is
 * used. The size map and the Matrix are static and shared by all calls.
 */
package com.galtenor.kxqp.community.helper;

import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.zm.floating.core.ScreenUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 控制截图View的处理
 */
public class ScreenshotViewHelper {
    /**
     * Insertion-ordered; once more than 1000 URLs are stored, the earliest-added one is evicted.
     */
    private static final Map<String, ImageSize> sizeCache = new LinkedHashMap<String, ImageSize>(){
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, ImageSize> eldest) {
            return this.size() > 1000;
        }
    };

    public static void cacheImageSize(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The first size recorded for a URL is kept; later calls with other dimensions do not
        // replace it.
        ImageSize size = sizeCache.get(url);
        if (size == null) {
            sizeCache.put(url, new ImageSize(width, height));
        }
    }

    /**
     * A new Matrix is the identity, and it is never changed here, so MATRIX mode draws the image
     * unscaled from the top-left.
     */
    private static final Matrix imageMatrix = new Matrix();

    public static boolean fitScreenshotView(ImageView imageView, AppScreenshot screenshot) {
        // True only when a positive ratio was computed, meaning the URL was non-empty and both
        // dimensions were known.
        return screenshot != null && fitImageViewToCenter(imageView, screenshot.url, screenshot.width, screenshot.height) > 0.0f;
    }

    public static boolean fitScreenshotCard(ImageView imageView, AppScreenshot screenshot) {
        return screenshot != null && fitImageViewToScreen(imageView, screenshot.url, screenshot.width, screenshot.height) > 0;
    }

    public static float fitImageViewToCenter(ImageView img, String url, int oldW, int oldH) {
        int screenWidth = ScreenUtils.getScreenWidth(img.getContext());
        if (screenWidth <= 0) {
            // 600px is used when the screen width is unknown.
            screenWidth = 600;
        }
        // E.g. a 1080px screen gives a 680px maximum width.
        int expectedMaxWidth = (int) (screenWidth * 0.63f);
        return fitImageViewToWidth(img, url, oldW, oldH, expectedMaxWidth);
    }

    public static float fitImageViewToScreen(ImageView img, String url, int oldW, int oldH) {
        // The view's own width is used once it has been laid out. Otherwise it is estimated as
        // half the screen less 32dp, e.g. (1080 - 96) / 2 = 492 at density 3.
        int width = img.getWidth();
        if (width <= 0) {
            int screenWidth = ScreenUtils.getScreenWidth(img.getContext());
            if (screenWidth <= 0) {
                screenWidth = 600;
            }
            width = (int) ((screenWidth - DisplayUtils.dpToPx(32.0F)) / 2f);
        }
        return fitImageViewToWidth(img, url, oldW, oldH, width);
    }

    public static float fitImageViewToWidth(ImageView img, String url, int oldW, int oldH, int width) {
        if (TextUtils.isEmpty(url)) {
            return 0.0f;
        }

        // 未传入有效尺寸时使用缓存的尺寸
        if (oldW <= 0 || oldH <= 0) {
            // The cache is consulted only when a passed dimension is not positive.
            ImageSize size = sizeCache.get(url);
            if (size != null) {
                oldW = size.width;
                oldH = size.height;
            }
        }

        int height;

        float ratio = 0.0f;
        if (oldW > 0 && oldH > 0) {
            // 按最宽1.334f折算图片高
            ratio = width * 1.0f / oldW;
            final float ASPECT_THRESHOLD = 2.0f;
            // Images at least twice as tall as wide (e.g. 300x600) take the matrix branch.
            if (oldH >= oldW * ASPECT_THRESHOLD) { // 过于窄长、按宽铺满、并保持原尺寸，居上展示
                img.setImageMatrix(imageMatrix);
                img.setScaleType(ImageView.ScaleType.MATRIX);
            } else { // 一般图片按宽铺满，居中裁剪
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            height = (int) (oldH * ratio);
            // E.g. width 492 with a 1080x1920 image: ratio 0.4556 gives height 874, which is
            // capped to 656 (492 × 1.334).
            height = Math.min(height, (int) (width * 1.334f));
        } else {
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // -2 is WRAP_CONTENT; ratio stays 0, so the boolean callers report false.
            width = -2;
            height = -2;
        }

        ViewGroup.LayoutParams params = img.getLayoutParams();
        // -1 is MATCH_PARENT; such a width is kept, and only the height is set.
        if (params.width != -1) {
            params.width = width;
        }
        params.height = height;
        img.setLayoutParams(params);
        return ratio;
    }

    /**
     * 根据图片的宽高，在某个宽度限制下限制 ImageView 的宽高
     */
    public static void limitImageViewSize(ImageView img, String url, int oldW, int oldH, int maxWidth) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int width, height;
        if (oldW > 0 && oldH > 0) {
            width = oldW;
            height = oldH;
            // Only shrinks; e.g. 1200x800 with a max of 600 gives 600x400, while smaller images
            // keep their native size.
            if (oldW > maxWidth) { // 宽度限制
                float ratio = maxWidth * 1.0f / oldW;
                width = maxWidth;
                height = (int) (oldH * ratio);
            }
        } else {
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            width = -2;
            height = -2;
        }

        ViewGroup.LayoutParams params = img.getLayoutParams();
        // Unlike fitImageViewToWidth, this overwrites a MATCH_PARENT width too.
        params.width = width;
        params.height = height;
        img.setLayoutParams(params);
    }

    public static boolean isGifUrl (String url) {
        // Only an exact ".gif" or ".GIF" suffix matches; ".Gif" or a query string after the
        // extension does not.
        return !TextUtils.isEmpty(url) && (url.endsWith(".gif") || url.endsWith(".GIF"));
    }

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
