package com.galtenor.kxqp.gs.ui.photo_selector_v2.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * 加载图片
 */
public interface ImageEngine {

    /**
     * 加载图片缩率图
     *
     * @param context     上下文
     * @param resize      大小
     * @param placeholder 占位图
     * @param imageView   加载对象
     * @param uri         图片路径
     */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /**
     * 加载图片
     *
     * @param context   上下文
     * @param resizeX   x轴大小
     * @param resizeY   y轴大小
     * @param imageView 加载对象
     * @param uri       图片路径
     */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /**
     * 加载gif图片
     *
     * @param context   上下文
     * @param resizeX   x轴大小
     * @param resizeY   y轴大小
     * @param imageView 加载对象
     * @param uri       图片路径
     */
    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /**
     * 加载gif图片缩率图
     *
     * @param context     上下文
     * @param resize      大小
     * @param placeholder 占位图
     * @param imageView   加载对象
     * @param uri         图片路径
     */
    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);
}
