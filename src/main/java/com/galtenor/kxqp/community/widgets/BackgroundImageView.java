/*
 * Draws a filled circle behind the image, centred in the view and as large as the shorter side
 * allows, whose opacity falls as a fraction rises. The colour and its peak alpha come from the
 * bivColor attribute; onSizeChanged supplies the geometry and setFraction the opacity.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.mibelor.ggspace.main.R;

public class BackgroundImageView extends AppCompatImageView {
    private final Paint paint;
    private final int maxAlpha;
    private float centerX;
    private float centerY;
    private float radius;

    public BackgroundImageView(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BackgroundImageView);
        // Defaults to 0, a fully transparent colour, so the circle is invisible unless the
        // attribute is set.
        int color = ta.getColor(R.styleable.BackgroundImageView_bivColor, 0);
        ta.recycle();

        paint.setColor(color);
        maxAlpha = Color.alpha(color);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerX = w / 2.0f;
        this.centerY = h / 2.0f;
        // Example: a 100 × 60 view gives centre (50, 30) and radius 30.
        this.radius = Math.min(centerX, centerY);
    }

    public void setFraction(float fraction) {
        // Fraction 0 gives maxAlpha and 1 gives 0; with maxAlpha 200 and fraction 0.25 the alpha
        // is 150.
        paint.setAlpha(Math.round(maxAlpha * (1 - fraction)));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn before super.onDraw, so the image paints over it.
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
        super.onDraw(canvas);
    }
}
