/*
 * Bitmap helpers that crop a band of a bitmap and blur it with a RenderScript Gaussian blur;
 * shrink and blur just forward to these two methods.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

public class ImageBlurHelper {

    /**
     * 裁剪中间部分区域
     *
     * @param bitmap 位图
     */
    public static Bitmap cropCenter(Bitmap bitmap, int blank) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The crop width is half the shorter side and starts a quarter of that from the left edge,
        // and blank rows are cut from the top and the bottom. For example, 400x300 with blank 10
        // gives x 75, width 150 and height 280, so blank must stay below half the height.
        int border = width >= height ? height : width;
        border = border / 2;
        return Bitmap.createBitmap(bitmap, border / 2, blank, border, height - blank * 2, null, false);

    }

    /**
     * 虚化图片
     */
    public static Bitmap blurBitmap(final Context context, final Bitmap image, final float blurRadius) {
        // Works in place: the blurred pixels are copied back into image, which is also returned,
        // and ScriptIntrinsicBlur accepts only radii above 0 and up to 25.
        RenderScript rs = RenderScript.create(context);
        Log.i("ImageFilter", "scale size:" + image.getWidth() + "*" + image.getHeight());
        final Allocation input = Allocation.createFromBitmap(rs, image);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(blurRadius);
        script.forEach(output);
        output.copyTo(image);
        // The RenderScript context is destroyed at the end, so every call creates a new one.
        rs.destroy();
        return image;
    }

    public static Bitmap shrink(Bitmap bitmap, int blank) {
        return cropCenter(bitmap, blank);
    }

    public static Bitmap blur(Context context, Bitmap image, int blurRadius) {
        return blurBitmap(context, image, blurRadius);
    }
}
