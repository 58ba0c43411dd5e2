/*
 * Draws a horizontal scroll indicator: a short rounded track centered in a white view, and a thumb
 * half the track's width that slides along it. A host passes the total scroll range to
 * setScrollerDistance, then calls updateScrollBar with each offset to move the thumb and, if
 * asked, redraw. Bar sizes come from the screen density on first use.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;

public class ScrollViewCursor extends View {
    private Paint paint;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int barWidth = 0;
    private int barHeight = 0;
    private int barInset = 0;
    private int scrollRange = 0;
    private float cornerRadius = 0f;
    //Bounds of the moving bar
    private int left = 0;
    private int top = 0;
    private int right = 0;
    private int bottom = 0;
    private int backgroundColor = Color.parseColor("#44888888");
    private int barColor = Color.parseColor("#FF0F9D58");
    private static final String TAG = "LIKEYOU  " + ScrollViewCursor.class.getSimpleName();
    private RectF rect;


    public ScrollViewCursor(Context context) {
        super(context);
        initPaint(context);
    }

    public ScrollViewCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ScrollViewCursor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        // A theme color, when ThemeColors reports one, replaces the default barColor.
        if (ThemeColors.hasThemeColor(context)) {
            barColor = ThemeColors.themeColor;
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);

        paint.setColor(barColor);
        rect = new RectF();
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        initSizes(getContext());

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        // Nothing is drawn while top equals bottom, which holds before the first update and
        // whenever scrollRange is 0. The track spans barWidth and the thumb spans left to right.
        if (bottom != top) {
            int fixedLeft = (int) ((viewWidth - barWidth) / 2f);
            // API 21 adds the drawRoundRect overload that takes float coordinates; older versions
            // reuse the rect field instead.
            if (Build.VERSION.SDK_INT >= 21) {
                paint.setColor(backgroundColor);
                canvas.drawRoundRect(fixedLeft, top, fixedLeft + barWidth, bottom, cornerRadius, cornerRadius, paint);
                paint.setColor(barColor);
                canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint);

            } else {
                paint.setColor(backgroundColor);
                rect.set(fixedLeft, top, fixedLeft + barWidth, bottom);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

                paint.setColor(barColor);
                rect.set(left, top, right, bottom);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
        }

    }


    public void setScrollerDistance(int range) {
        scrollRange = range;
    }

    /**
     * Expects scrollOffset within 0..scrollRange, and the position is not clamped. Example:
     * density 3 gives barWidth 120 and barInset 60; in a view 300 px wide the track starts at 90,
     * and offset 50 of range 100 gives left = 90 + 0.5 × 60 = 120 and right = 180.
     */
    public void updateScrollBar(int scrollOffset, boolean requestDraw) {
        if (viewWidth <= 0) {
            viewWidth = getMeasuredWidth();
        }
        if (viewHeight <= 0) {
            viewHeight = getMeasuredHeight();
        }
        if (scrollRange == 0) {
            left = right = top = bottom = 0;
        } else {
            initSizes(getContext());
            left = (int) ((viewWidth - barWidth) / 2f);
            left += (int) (scrollOffset * 1.0f / scrollRange * (barWidth - barInset));
            right = left + barInset;

            top = (int) ((viewHeight - barHeight) / 2f);
            bottom = top + barHeight;
            // Half the bar height makes both ends fully round.
            cornerRadius = (bottom - top) / 2f;
        }
        Log.d(TAG, "scrollTo left: " + left + " right: " + right + " top: " + top + " bottom: " + bottom);
        if (requestDraw) {
            invalidate();

        }
    }

    /**
     * Each size is set only while it is still 0, so density is applied once: barHeight is 2 dp,
     * barWidth 40 dp, and the thumb half of barWidth.
     */
    private void initSizes(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (barHeight == 0) {
            barHeight = (int) (2 * density);
        }
        if (barWidth == 0) {
            barWidth = (int) (40 * density);
        }

        if (barInset == 0) {
            barInset = (int) (0.5f * barWidth);
        }
    }
}
