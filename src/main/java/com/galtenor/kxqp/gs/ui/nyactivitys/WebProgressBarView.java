/*
 * View that fills a bar from its left edge in proportion to a percentage. setProgress stores the
 * value and redraws, and onDraw fills a rectangle over that share of the width at full height. The
 * width and height come from onSizeChanged, and the colour starts gray.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galtenor.kxqp.gs.util.DensityUtil;

public class WebProgressBarView extends View {

    private Context context;
    private Paint paint;
    private int progressWidth;
    private int viewHeight;
    private int progress;

    public WebProgressBarView(Context context) {
        this(context, null);
    }

    public WebProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DensityUtil.dipToPx(context, 3.0F));
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Nothing draws before the first size change, since both sizes start at 0.
        progressWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer math: 1080 px at 45 gives 1080*45/100 = 486 px. Progress is not clamped to 0 to
        // 100.
        canvas.drawRect(0, 0, progressWidth * progress / 100, viewHeight, paint);
    }

    public void setProgress(int progressRate) {
        progress = progressRate;
        this.invalidate();
    }

    public void setColor(int colorValue){
        // Unlike setProgress, this does not invalidate, so the new colour shows on the next
        // redraw.
        paint.setColor(colorValue);
    }
}
