/*
 * Turns image URLs or app screenshots into a list of ImgInfo items and opens ImagesPreviewActivity
 * on them through launchPreview. Only the item at the chosen position gets a StartViewInfo, read
 * from the on-screen view that was tapped; every other item gets null. The overloads without
 * original sizes pass 0, 0, which createImgInfo treats as an unknown size.
 */
package com.galtenor.kxqp.community.widgets.photo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galtenor.kxqp.community.model.entity.AppScreenshot;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewHelper {

    /**
     * 展示大图，大图默认为预览要打开时所看到的图
     * 点击时起始view和预览界面点击时回到的view一致
     *
     * @param targetView 大图默认为预览要打开时所看到的图
     */
    public static void showImage(Context context, View targetView, String imgUrl, int position) {
        showImage(context, targetView, imgUrl, position, 0, 0);
    }

    /**
     * 展示原图
     * @param targetView 大图默认为预览要打开时所看到的图
     * @param originalWidth 大图原始宽度
     * @param originalHeight 大图原始高度
     */
    public static void showImage(Context context, View targetView, String imgUrl, int position, int originalWidth, int originalHeight) {
        // A null or empty URL opens nothing.
        if (TextUtils.isEmpty(imgUrl)) return;
        // Only a single item is built, so it is shown at index 0 with the start view attached.
        List s = new ArrayList<>();
        s.add(imgUrl);
        showImages(context, targetView, s, 0, originalWidth, originalHeight);
    }

    /**
     * 展示大图，大图默认为预览要打开时所看到的图
     * 点击时起始view和预览界面点击时回到的view一致
     *
     * @param targetView 待打开的大图
     */
    public static void showImages(Context context, View targetView, List<String> imgUrlList, int position) {
        showImages(context, targetView, imgUrlList, position, 0, 0);
    }

    /**
     * 批量展示图片
     *
     * @param targetView     大图打开时view所在的位置
     * @param position       targetView
     */
    public static void showImages(Context context, View targetView, List<String> imgUrls, int position, int originalWidth, int originalHeight) {
        // A null or empty list opens nothing. If position is outside 0..size-1, no item receives
        // the start view, but launchPreview is still called with that position.
        if (imgUrls == null || imgUrls.isEmpty()) {
            return;
        }
        int count = imgUrls.size();
        ArrayList<ImgInfo> imgInfos = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String url = imgUrls.get(i);
            ImgInfo imgInfo;
            // Geometry is read only for the item at position, which is also the index handed to
            // launchPreview; the rest carry no StartViewInfo.
            if (i == position) {
                imgInfo = createImgInfo(url, targetView, originalWidth, originalHeight);
            } else {
                imgInfo = createImgInfo(url, null);
            }
            imgInfos.add(imgInfo);
        }
        launchPreview(context, imgInfos, position);
    }

    public static void showScreenshots(Context context, View targetView, List<AppScreenshot> screenshots, int position) {
        if (screenshots == null || screenshots.isEmpty()) return;
        int count = screenshots.size();
        ArrayList<ImgInfo> imgInfos = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            AppScreenshot screenshot = screenshots.get(i);
            View view;
            if (i == position) {
                view = targetView;
            } else {
                view = null;
            }
            // Unlike showImages, each item also carries the screenshot's thumbnail URL, and no
            // original size is set.
            ImgInfo imgInfo = createImgInfo(screenshot.url, screenshot.getThumbnail(), view);
            imgInfos.add(imgInfo);
        }
        ImagePreviewHelper.launchPreview(context, imgInfos, position);
    }

    public static void launchPreview(Context context, ArrayList<ImgInfo> imgInfos, int position) {
        ImagesPreviewActivity.launch(context, imgInfos, position);
    }

    public static ImgInfo createImgInfo(String url, View targetView) {
        return createImgInfo(url, targetView, 0, 0);
    }

    /**
     * @param originalWidth  大图原始宽度
     * @param originalHeight 大图原始高度
     */
    public static ImgInfo createImgInfo(String url, View view, int originalWidth, int originalHeight) {
        StartViewInfo startViewInfo;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The rect describes the view's content area in window coordinates: location plus
            // leading padding, and size minus both paddings. A view at window (100, 200) sized
            // 300x400 with 10 px padding on every side gives left 110, top 210, width 280, height
            // 380.
            startViewInfo = new StartViewInfo(
                    location[0] + view.getPaddingStart(),
                    location[1] + view.getPaddingTop(),
                    view.getWidth() - view.getPaddingStart() - view.getPaddingEnd(),
                    view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()
            );

            // The aspect ratio comes from the drawable's intrinsic size. It is left unset for
            // views that are not ImageViews, for a missing drawable, or for a non-positive
            // intrinsic size, which Drawable reports as -1 when it has none.
            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null) {
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    if (width > 0 && height > 0) {
                        // Multiplying by 1.0f forces float division: 800x600 gives 1.333, where
                        // integer division would give 1.
                        float imgRatio = width * 1.0f / height;
                        startViewInfo.setRatio(imgRatio);
                    }
                }

            }
        } else {
            startViewInfo = null;
        }

        ImgInfo imgInfo = new ImgInfo(url, startViewInfo);
        // The original size is applied only when both dimensions are positive, and the result of
        // withOriginalSize replaces the local reference.
        if (originalWidth > 0 && originalHeight > 0) {
            imgInfo = imgInfo.withOriginalSize(originalWidth, originalHeight);
        }
        return imgInfo;
    }

    /**
     * Uses the same geometry and ratio rules as the four-argument variant, but keeps both the
     * full-size and thumbnail URLs and never sets an original size.
     */
    public static ImgInfo createImgInfo(String originUrl, String thumbnailUrl, View view) {
        StartViewInfo startViewInfo;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            startViewInfo = new StartViewInfo(
                    location[0] + view.getPaddingStart(),
                    location[1] + view.getPaddingTop(),
                    view.getWidth() - view.getPaddingStart() - view.getPaddingEnd(),
                    view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()
            );

            if (view instanceof ImageView) {
                Drawable drawable = ((ImageView) view).getDrawable();
                if (drawable != null) {
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    if (width > 0 && height > 0) {
                        float imgRatio = width * 1.0f / height;
                        startViewInfo.setRatio(imgRatio);
                    }
                }

            }
        } else {
            startViewInfo = null;
        }

        return new ImgInfo(originUrl, thumbnailUrl, startViewInfo);
    }
}
