/*
 * Fills a triangle in one attribute colour (white by default), with the apex direction taken from
 * an attribute; the outline is rebuilt in onSizeChanged and only drawn in onDraw.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.ggspace.main.R;

public class TriangleView extends View {

    /**
     * Picks the apex: 0 points left, 1 (the default) up, 2 right and 3 down; any other value
     * leaves the path empty, so nothing is drawn.
     */
    private int cornerDirection = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0);
        int backgroundColor = array.getColor(R.styleable.TriangleView_background_color, 0xffffffff);
        cornerDirection = array.getInt(R.styleable.TriangleView_corner_direction, cornerDirection);
        array.recycle();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset before adding points so that a resize replaces the old triangle; for w=20, h=10
        // and direction 1, the corners are (0,10), (20,10) and (10,0).
        path.reset();
        switch (cornerDirection) {
            case 0:
                path.moveTo(0, h / 2f);
                path.lineTo(w, h);
                path.lineTo(w, 0);
                break;
            case 2:
                path.moveTo(0, 0);
                path.lineTo(0, h);
                path.lineTo(w, h / 2f);
                break;
            case 3:
                path.moveTo(0, 0);
                path.lineTo(w / 2f, h);
                path.lineTo(w, 0);
                break;
            case 1:
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w / 2f, 0);
                break;
        }
        // close() adds the third edge back to the start point.
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

}
