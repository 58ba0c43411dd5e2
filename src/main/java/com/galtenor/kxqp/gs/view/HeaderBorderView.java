/*
 * Draws a panel with rounded top corners, filled with a vertical gradient from a settable top
 * color to white and outlined by a 1dp light-grey border. Both shapes extend below the view's
 * bottom edge, so only the top and sides show. Measuring trims the height by two stroke widths.
 */
package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.gs.util.DensityUtil;

public class HeaderBorderView extends View {

    private Paint borderPaint;
    private Paint fillPaint;
    private int strokeWidth = 1;
    private int cornerRadius = 14;

    private Path path;

    private int[] gradientColors = {Color.parseColor("#ffffffff"), Color.parseColor("#ffffffff")};
    private Shader shader = null;

    public HeaderBorderView(Context context) {
        super(context);
        initPaint();
    }

    public HeaderBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public HeaderBorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Sizes are converted from dp at construction: at density 2 the stroke is 2px and the corner
     * radius 28px.
     */
    private void initPaint(){
        strokeWidth = DensityUtil.dip2px(getContext(), 1);
        cornerRadius = DensityUtil.dip2px(getContext(), 14);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#ffe5e5e5"));
        borderPaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ensureShader();

        fillPaint.setShader(shader);

        {
            canvas.drawPath(getRectPath(), fillPaint);
        }

        {
            path.reset();
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the top two corners are rounded. The bottom edge sits strokeWidth below the
            // view and is clipped.
            path.addRoundRect(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() + strokeWidth), new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}, Path.Direction.CW);

            canvas.drawPath(path, borderPaint);
        }
    }

    private Path getRectPath(){
        // Extends cornerRadius below the view so the fill reaches the bottom edge; it adds to the
        // shared path without resetting it.
        path.addRoundRect(new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() + cornerRadius), new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0}, Path.Direction.CW);
        return path;
    }

    private void ensureShader(){
        // The gradient is cached with the height at the moment it is built. Only setStartColor
        // clears it, so a later size change keeps the old gradient span.
        if (shader == null){
            shader = new LinearGradient(0, 0, 0, getHeight(), gradientColors, null, Shader.TileMode.CLAMP);
        }
    }

    public void setStartColor(int color){
        // Colors are ARGB ints, so opaque and high-alpha colors are negative and accepted;
        // only 0 is ignored here.
        if (color == 0) return;

        gradientColors[0] = color;
        shader = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: with a 2px stroke, a measured height of 100px becomes 96px.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - strokeWidth * 2);
    }
}
