package com.galtenor.kxqp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of drawn stars filled up to the rating; touching it sets the rating unless it is an indicator.
 */
public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private int numberOfStars = 5;
    private float rating;
    private float starSize;
    private float starsSeparation;
    private float starBorderWidth;
    private boolean drawBorderEnabled = true;
    private boolean indicator;
    private int fillColor = 0xFFFFB400;
    private int borderColor = 0xFFFFB400;
    private int starBackgroundColor = 0xFFDDDDDD;
    private OnRatingBarChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final RectF clip = new RectF();

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        starSize = toPx(16, TypedValue.COMPLEX_UNIT_DIP);
        starsSeparation = toPx(4, TypedValue.COMPLEX_UNIT_DIP);
        starBorderWidth = toPx(1, TypedValue.COMPLEX_UNIT_DIP);
    }

    private float toPx(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float value, boolean fromUser) {
        float clamped = Math.max(0f, Math.min(numberOfStars, value));
        if (clamped == rating) return;
        rating = clamped;
        invalidate();
        if (listener != null) listener.onRatingChanged(this, rating, fromUser);
    }

    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = Math.max(1, numberOfStars);
        rating = Math.min(rating, this.numberOfStars);
        requestLayout();
        invalidate();
    }

    public void setStarSize(float size, int unit) {
        starSize = toPx(size, unit);
        requestLayout();
        invalidate();
    }

    public void setStarsSeparation(float separation, int unit) {
        starsSeparation = toPx(separation, unit);
        requestLayout();
        invalidate();
    }

    public void setStarBorderWidth(float width) {
        starBorderWidth = toPx(width, TypedValue.COMPLEX_UNIT_DIP);
        invalidate();
    }

    public void setDrawBorderEnabled(boolean enabled) {
        drawBorderEnabled = enabled;
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setStarBackgroundColor(int color) {
        starBackgroundColor = color;
        invalidate();
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) Math.ceil(numberOfStars * starSize + (numberOfStars - 1) * starsSeparation) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(starSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2);
        for (int i = 0; i < numberOfStars; i++) {
            float left = getPaddingLeft() + i * (starSize + starsSeparation);
            buildStar(left, top, starSize);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(starBackgroundColor);
            canvas.drawPath(star, paint);
            float fraction = Math.max(0f, Math.min(1f, rating - i));
            if (fraction > 0f) {
                canvas.save();
                clip.set(left, top, left + starSize * fraction, top + starSize);
                canvas.clipRect(clip);
                paint.setColor(fillColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
            if (drawBorderEnabled && starBorderWidth > 0 && Color.alpha(borderColor) != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(starBorderWidth);
                paint.setColor(borderColor);
                canvas.drawPath(star, paint);
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        star.reset();
        float cx = left + size / 2, cy = top + size / 2;
        float outer = size / 2, inner = outer * 0.4f;
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (p == 0) star.moveTo(x, y);
            else star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            // A touch counts whole stars: any point on a star selects it.
            int stars = (int) Math.ceil(x / (starSize + starsSeparation) - 1e-3);
            setRating(Math.max(0, Math.min(numberOfStars, stars)), true);
            if (action == MotionEvent.ACTION_UP) performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
