/*
 * Fills a triangle inside the drawable's current bounds that points toward one edge, chosen by a
 * Gravity constant given to the constructor. Each draw reads the bounds again, builds a new Path
 * with its apex at the midpoint of the chosen edge and its base along the opposite edge, and fills
 * it with the shared Paint. The constructor sets that Paint's color, and callers can change it
 * later through getPaint.
 */
package com.galtenor.kxqp.avds.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;

public class TriangleDrawable extends Drawable {
    private static final String TAG = "TriangleDrawable";
    private Paint mPaint = new Paint();
    private Rect rectF;
    private Path path;
    private final PaintFlagsDrawFilter pfd;
    private Bitmap mBitmap;
    private final int direct;

    /**
     * The direct value must be exactly Gravity.TOP, START, END or BOTTOM; START and END are the
     * relative constants, so passing Gravity.LEFT or RIGHT matches no branch and draws nothing.
     */
    public TriangleDrawable(int color, int direct) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Clears no paint flags and adds anti-aliasing and bitmap filtering to everything drawn on
        // a canvas that uses this filter.
        pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.direct = direct;
    }

    public Paint getPaint() {
        return mPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        // The filter stays installed on the canvas after draw returns, so it also applies to
        // anything drawn on that canvas later.
        canvas.setDrawFilter(pfd);
        rectF = getBounds();
        path = new Path();
        if (rectF == null) {
            Log.v(TAG, "rectf==null");
            return;
        }
        // With bounds left 0, right 20, top 0 and bottom 10, TOP gives an apex at (10,0) and a
        // base from (0,10) to (20,10); the filled path closes itself without an explicit close.
        if (direct == Gravity.TOP) {
            path.moveTo((rectF.left + rectF.right) / 2f, rectF.top);
            path.lineTo(rectF.left, rectF.bottom);
            path.lineTo(rectF.right, rectF.bottom);
        } else if (direct == Gravity.START) {
            path.moveTo(rectF.right, rectF.top);
            path.lineTo(rectF.left, (rectF.top + rectF.bottom) / 2f);
            path.lineTo(rectF.right, rectF.bottom);
        } else if (direct == Gravity.END) {
            path.moveTo(rectF.left, rectF.top);
            path.lineTo(rectF.right, (rectF.top + rectF.bottom) / 2f);
            path.lineTo(rectF.left, rectF.bottom);
        } else if (direct == Gravity.BOTTOM) {
            path.moveTo((rectF.left + rectF.right) / 2f, rectF.bottom);
            path.lineTo(rectF.left, rectF.top);
            path.lineTo(rectF.right, rectF.top);
        }
        // For a direct value matching no branch, the path is still empty here and nothing is
        // painted.
        canvas.drawPath(path, mPaint);
        Log.v(TAG, "color:" + mPaint.getColor());
        Log.v(TAG, "left:" + rectF.left + " right:" + rectF.right + "  bottom:" + rectF.bottom);
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
