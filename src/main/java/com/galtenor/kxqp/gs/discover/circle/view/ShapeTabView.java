/*
 * A tab layout that paints a white rounded rectangle across its full bounds. The corner radius is
 * changed through setRadius, which also redraws the view.
 */
package com.galtenor.kxqp.gs.discover.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class ShapeTabView extends TabLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Corner radius in pixels, used for both axes. It stays 0, giving square corners, until
     * setRadius is called.
     */
    private float radius;

    public ShapeTabView(Context context) {
        this(context, null);
    }

    public ShapeTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.parseColor("#ffffff"));

    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // super.onDraw is not called, so only the rectangle is painted here. The tab views are
        // children and are drawn separately on top.
        canvas.drawRoundRect(0,0,width,height,radius,radius,paint);
    }
}
