/*
 * Frame layout that renders itself and all its children in grayscale. A paint with a
 * zero-saturation color matrix filter is built once in the constructor. Both draw and dispatchDraw
 * send their output through an offscreen layer composited with that paint.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 置灰，只有全灰效果
 */
public class GrayFrameLayout extends FrameLayout {

    /**
     * Shared by both drawing paths; only its color filter matters when the layer is composited.
     */
    private final Paint grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GrayFrameLayout(Context context) {
        this(context, null);
    }

    public GrayFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GrayFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGrayFilter();
    }

    //初始化灰度矩阵
    private void initGrayFilter() {
        ColorMatrix grayColorMatrix = new ColorMatrix();
        grayColorMatrix.setSaturation(0);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(grayColorMatrix));
    }

    @Override
    public void draw(Canvas canvas) {
        // A null bounds layer covers the whole canvas. Restoring to the returned count composites
        // the layer through the gray filter, so everything drawn in between turns gray.
        int layerCount = canvas.saveLayer(null, grayPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        canvas.restoreToCount(layerCount);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Wrapped as well so children are still grayed when the framework calls dispatchDraw
        // directly, as it does for a layout that draws nothing itself.
        int layerCount = canvas.saveLayer(null, grayPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(layerCount);
    }
}
