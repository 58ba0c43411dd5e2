/*
 * ImageView that clips its drawing to a rectangle with separately sized corners. The four radii
 * are read in pixels from the view's attributes when it is built. Every onDraw rebuilds a path
 * from the current measured size, clips the canvas to it and then lets ImageView draw the image
 * inside.
 */
package com.galtenor.kxqp.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.mibelor.ggspace.main.R;

/**
 * 圆角ImageView
 */

public class RoundCornerImageView extends ImageView {
    private Paint paint;
    private int radiusLeftTop;
    private int radiusRightTop;
    private int radiusLeftBottom;
    private int radiusRightBottom;

    /**
     * Reused across draws and reset each time, so no path is allocated per frame.
     */
    private Path clipPath = new Path();

    public RoundCornerImageView(Context context) {

        this(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defAttr) {

        super(context, attrs, defAttr);
        initAttributes(context, attrs, defAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defAttr) {

        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        // A missing attribute falls back to dpToPx(context, 0), which is 0, giving a square
        // corner.
        radiusLeftTop = (int) typedArray.getDimension(R.styleable.RoundCornerImageView_corner_left_top, dpToPx(context, 0));
        radiusLeftBottom = (int) typedArray.getDimension(R.styleable.RoundCornerImageView_corner_left_bottom, dpToPx(context, 0));
        radiusRightTop = (int) typedArray.getDimension(R.styleable.RoundCornerImageView_corner_right_top, dpToPx(context, 0));
        radiusRightBottom = (int) typedArray.getDimension(R.styleable.RoundCornerImageView_corner_right_bottom, dpToPx(context, 0));
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        clipPath.reset();
        // Each corner is a quadratic curve with the view's corner point as control. For example,
        // radiusLeftTop 10 runs from (0,10) to (10,0), bending toward (0,0).
        clipPath.moveTo(0, radiusLeftTop);
        clipPath.quadTo(0, 0, radiusLeftTop, 0);
        clipPath.lineTo(width - radiusRightTop, 0);
        clipPath.quadTo(width, 0, width, radiusRightTop);
        clipPath.lineTo(width, height - radiusRightBottom);
        clipPath.quadTo(width, height, width - radiusRightBottom, height);
        clipPath.lineTo(radiusLeftBottom, height);
        clipPath.quadTo(0, height, 0, height - radiusLeftBottom);
        clipPath.close();

        // Clipping comes before super.onDraw so the image is cut to the shape.
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }

    public static int dpToPx(Context context, float dipValue) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scale is densityDpi over the 160 dpi baseline, and adding 0.5 before the int cast rounds
        // to nearest. At 420 dpi, 4 dp gives 4 × 2.625 + 0.5 = 11.0, so 11 px.
        float scale = displayMetrics.densityDpi / 160f;
        return (int) (dipValue * scale + 0.5f);
    }
}
