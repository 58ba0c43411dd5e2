/*
 * Draws a circular pull-to-refresh indicator: an arc that grows as the user pulls, with an arrow
 * in its middle, and a spinning arc while loading. onPull grows the arc by the pull offset
 * relative to pullDownDistance, startLoading fills the arc and sets it spinning, and stopLoading
 * returns it to the arrow state. Outside spinning, the arc's end stays at 260 degrees, because
 * each of these steps keeps startAngle plus sweepAngle at 260.
 */
package com.galtenor.kxqp.gs.ui.container.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {

    private Paint arcPaint;

    private RectF arcRect;

    /**
     * When true, onDraw draws the arrow pointing up instead of down.
     */
    public boolean flipped = true;

    /**
     * Sets where the arrowhead's tip sits along the arrow line, measured back from its end point;
     * 0.5 puts the tip at the midpoint, where the shaft also ends.
     */
    private float lengthRatio = 0.5f;

    private Paint linePaint;
    private float arrowOffset = 3;
    private boolean loading = false;

    private float startAngle = 260;

    private float sweepAngle = 0;

    private boolean reverse = false;

    /**
     * Pull offset already turned into arc, so that onPull only adds the change since the last
     * call.
     */
    private float lastOffset = 0;

    private int pullDownDistance;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void startLoading() {
        // 开始转
        sweepAngle = 340;
        startAngle = -80;
        loading = true;
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        lastOffset = 0;
        if (reverse) {
            sweepAngle = 340;
            startAngle = -80;
        } else {
            startAngle = 260;
            sweepAngle = 0;
        }
        // 结束转
        invalidate();
    }

    private void initPaints() {
        final int loadingColor = Color.parseColor("#999999");
        arcPaint = new Paint();
        arcPaint.setColor(loadingColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcRect = new RectF();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(loadingColor);
        // A new bar therefore starts in the spinning state until stopLoading is called.
        startLoading();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(); // view的宽
        float h = getHeight(); // view的高

        // 绘制圆弧
        arcRect.set(3, 3, w - 3, h - 3);
        canvas.drawArc(arcRect, startAngle, sweepAngle,
                false, arcPaint);

        if (loading) {
            // 当处于加载状态时, 只绘制不断增加的圆弧
            startAngle += 10f;
            invalidate();
        } else {
            // 绘制箭头
            float arrowWidth = h / 5;
            int startY = (int) arrowWidth; // 箭头线的起点y
            int startX = (int) ((w - arcRect.left) / 2); // 箭头线的起点x
            int endY = (int) (h - startY * 2) * 2; // 箭头线的终点y
            if (flipped) {
                startY = (int) (h - arrowWidth);
                endY = (int) ((arcRect.left + arrowWidth) * 2 - startY);
            }
            drawArrow(canvas, startX, startY, startX, endY);
        }
    }

    private void drawArrow(Canvas canvas, int startX, int startY, int endX, int endY) {
        int lineX = endX - startX;
        int lineY = endY - startY;

        double angle = Math.atan2(lineY, lineX);
        int tmpLineLength = (int) Math.sqrt(lineX * lineX + lineY * lineY); // 箭头线长度
        tmpLineLength = (int) (tmpLineLength * lengthRatio); // 箭头现长度再按比例变化
        float arrowStartX = (float) (endX - tmpLineLength * Math.cos(angle)) + arrowOffset / 2;
        float arrowStartY = (float) (endY - tmpLineLength * Math.sin(angle));
        float offset = 1.5f;
        canvas.drawLine(startX + offset, startY, endX + offset, (endY + startY) / 2, linePaint);
        int lengthOfArrow = (int) (tmpLineLength / 3f * 2);
        // The two head strokes leave the tip at 45 degrees on either side of the line's direction,
        // each two thirds of the scaled length.
        float radian = 0.7853982f;
        float tmpRadian = radian;
        double tmpAngle = angle + tmpRadian;
        int tmpLineX = (int) (arrowStartX - lengthOfArrow * Math.cos(tmpAngle));
        int tmpLineY = (int) (arrowStartY - lengthOfArrow * Math.sin(tmpAngle));
        // 画上箭头
        canvas.drawLine(arrowStartX, arrowStartY, tmpLineX, tmpLineY, linePaint);
        tmpAngle = angle - tmpRadian;
        tmpLineX = (int) (arrowStartX - lengthOfArrow * Math.cos(tmpAngle));
        tmpLineY = (int) (arrowStartY - lengthOfArrow * Math.sin(tmpAngle));
        // 画下箭头
        canvas.drawLine(arrowStartX, arrowStartY, tmpLineX, tmpLineY, linePaint);
    }

    public void onPull(int offset) {
        // A negative offset empties the arc and resets lastOffset to zero.
        if (offset < 0) {
            // do not loading
            startAngle = 260f;
            sweepAngle = 0f;
            lastOffset = 0;
            invalidate();
            return;
        }
        float currentOffset = (float) offset;
        // The change in pull maps linearly onto 340 degrees. With pullDownDistance 200 and
        // lastOffset 0, an offset of 50 adds 85 degrees, moving the start to 175 with a sweep of
        // 85.
        float _offset = (currentOffset - lastOffset) / pullDownDistance * 340;
        startAngle -= _offset;
        sweepAngle += _offset;

        // Past a full pull, the arc is clamped to the loading shape; once lastOffset already
        // equals pullDownDistance, further pulls return without redrawing.
        if (startAngle < -80f) {
            startAngle = -80f;
            sweepAngle = 340f;
            if (lastOffset == pullDownDistance) {
                return;
            }
            lastOffset = pullDownDistance;
        } else {
            lastOffset = currentOffset;
        }
        invalidate();
    }

    public void setPullDownDistance(int pullDownDistance) {
        this.pullDownDistance = pullDownDistance;
    }

    public void setLoadingColor(int loading) {
        arcPaint.setColor(loading);
        linePaint.setColor(loading);
    }

}
