package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * The bubble PopupHelper shows above its anchor: a rounded box of the given size with a small
 * arrow under it, pointing down at x = location (clamped into the box).
 */
public class PopupArrowView extends View {
    private final int boxWidth;
    private final int boxHeight;
    private final int arrowSize;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int location;

    public PopupArrowView(Context context, int width, int height) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        boxWidth = width;
        boxHeight = height;
        arrowSize = (int) (8 * density);
        radius = 8 * density;
        location = width / 2;
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    /** x of the arrow's tip, from the box's left edge. */
    public void setLocation(int location) {
        this.location = location;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(boxWidth, widthMeasureSpec), resolveSize(boxHeight + arrowSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bottom = getHeight() - arrowSize;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), bottom), radius, radius, paint);
        float tip = Math.max(arrowSize + radius, Math.min(location, getWidth() - arrowSize - radius));
        path.reset();
        path.moveTo(tip - arrowSize, bottom);
        path.lineTo(tip + arrowSize, bottom);
        path.lineTo(tip, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
