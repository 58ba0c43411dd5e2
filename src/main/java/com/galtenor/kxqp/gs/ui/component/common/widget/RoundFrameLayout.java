/*
 * A frame layout that clips its child drawing to a rounded rectangle with a configurable radius.
 * The clip is applied in dispatchDraw, just before the children draw. A radius of 0, which is the
 * default, draws with no clipping.
 */
package com.galtenor.kxqp.gs.ui.component.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.mibelor.bytedancebi.viewtracker.ExFrameLayout;

public class RoundFrameLayout extends ExFrameLayout {
    private Path clipPath = new Path();
    private float radius = 0f;

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Returns early when the radius is unchanged; a radius of 0 or less turns clipping off.
     */
    public void setRadius(float borderRadius) {
        if (radius == borderRadius) {
            return;
        }
        radius = borderRadius;
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clipToRoundRect(canvas);
        super.dispatchDraw(canvas);
    }

    private void clipToRoundRect(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Also skipped before layout, when width or height is still 0.
        if (radius <= 0 || width <= 0|| height <= 0) {
            return;
        }
        clipPath.reset();
        // Each corner is a quadratic curve with its control point at the rectangle's corner, so
        // the rounding approximates a circular arc rather than matching one exactly.
        clipPath.moveTo(0, radius);
        clipPath.quadTo(0, 0, radius, 0);
        clipPath.lineTo(width - radius, 0);
        clipPath.quadTo(width, 0, width, radius);
        clipPath.lineTo(width, height - radius);
        clipPath.quadTo(width, height, width - radius, height);
        clipPath.lineTo(radius, height);
        clipPath.quadTo(0, height, 0, height - radius);
        clipPath.close();
        canvas.clipPath(clipPath);
    }
}
