/*
 * Draws a see-through white slanted band over the text, placed by a progress value. onLayout
 * caches the measured size and how far the band travels. onDraw traces the band as a parallelogram
 * after the normal text drawing. setCurrentProgress only stores the value, so whoever animates it
 * must also request a redraw.
 */
package com.galtenor.kxqp.gs.discover.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShinningTextView extends TextView {
    private Path path;
    Paint paint;
    private int shineWidth;
    /**
     * How far the band leans, in pixels; each horizontal edge of the band is also this wide.
     */
    private int slantOffset=30;
    private float progress;
    private int measuredHeight;
    private int measuredWidth;

    public ShinningTextView(Context context) {
        super(context);
        initShine();
    }

    public ShinningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShine();
    }

    public ShinningTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShine();
    }

    private void initShine() {
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Travel distance spans the width plus two offsets. Example: width 200 gives 260. At
        // progress 0 the band's top runs from -30 to 0 and its bottom from -60 to -30, fully off
        // the left. At progress 1 the top runs 230..260 and the bottom 200..230, fully off the
        // right.
        shineWidth = getMeasuredWidth()+slantOffset*2;
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // Parallelogram with x = progress * shineWidth: the top edge runs from x-30 to x, and the
        // bottom edge is shifted one more offset left, from x-60 to x-30.
        path.moveTo(-slantOffset + progress * shineWidth, 0);
        path.lineTo(progress * shineWidth, 0);
        path.lineTo(-slantOffset + progress * shineWidth, measuredHeight);
        path.lineTo(-slantOffset * 2 + progress * shineWidth, measuredHeight);
        canvas.drawPath(path, paint);

    }


    /**
     * Does not call invalidate; the band moves only on the next draw.
     */
    public void setCurrentProgress(float progress) {
        this.progress = progress;
    }
}
