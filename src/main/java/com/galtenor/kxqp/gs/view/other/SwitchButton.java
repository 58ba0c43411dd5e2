/*
 * Draws a pill-shaped toggle: a rounded track coloured by the checked state and a white round
 * thumb whose x position follows thumbPosition from 0 to 1. Every state change goes through
 * setCheckedInternal, which ignores repeats, updates checked, then either animates thumbPosition
 * over 250ms or jumps it, and optionally notifies the listener. A touch that goes down and then up
 * toggles the switch with animation.
 */
package com.galtenor.kxqp.gs.view.other;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public Paint trackPaint;
    public Paint thumbPaint;
    
    public RectF trackRect;

    /**
     * Kept so that a new toggle can cancel a running animation before starting its own.
     */
    public ValueAnimator toggleAnimator;

    public boolean checked = false;
    /**
     * 0 puts the thumb at the left end and 1 at the right end; onDraw reads it each frame.
     */
    public float thumbPosition = 0f;
    /**
     * Gap in pixels between the track edge and the thumb (2.5dp).
     */
    public float thumbInset;

    public int checkedColor;

    public int uncheckedColor;
    public OnCheckedChangeListener onCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void updateAnimatedValue(ValueAnimator animation) {
        float val = (float) animation.getAnimatedValue();
        thumbPosition = val;
        invalidate();
    }

    public final void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackRect = new RectF();
        thumbInset = getResources().getDisplayMetrics().density * 2.5f;
        checkedColor = Color.parseColor("");
        uncheckedColor = Color.parseColor("#ECECEC");
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        setChecked(isChecked, true);
    }

    public void setChecked(boolean isChecked, boolean isAnimate) {
        setCheckedInternal(isChecked, isAnimate, true);
    }

    /**
     * A call with the current state returns without animating or notifying. isCallback false lets
     * code sync the state silently. The listener runs at once, before any animation finishes.
     */
    public void setCheckedInternal(boolean isChecked, boolean isAnimate, boolean isCallback) {
        if (checked == isChecked) {
            return;
        }
        checked = isChecked;
        if (isAnimate) {
            animateToggle();
        } else {
            thumbPosition = isChecked ? 1f : 0f;
            invalidate();
        }

        if (onCheckedChangeListener != null && isCallback) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    /**
     * Starts from the current thumbPosition, so reversing mid-way continues smoothly: a thumb at
     * 0.4 that is unchecked again animates from 0.4 to 0.
     */
    public final void animateToggle() {
        float start = thumbPosition;
        float end = checked ? 1f : 0;
        if (toggleAnimator != null && toggleAnimator.isRunning()) {
            toggleAnimator.cancel();
        }
        toggleAnimator = ValueAnimator.ofFloat(start, end);
        toggleAnimator.setDuration(250);
        toggleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        toggleAnimator.addUpdateListener(animation -> {
            updateAnimatedValue(animation);
        });
        toggleAnimator.start();
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public int getUncheckedColor() {
        return uncheckedColor;
    }

    public void toggle() {
        setChecked(!checked, true);
    }

    public void toggle(boolean isAnimate) {
        setChecked(!checked, isAnimate);
    }

    /**
     * Example: 100x50 at density 2 gives inset 5, thumb radius 20, xStart 25 and xEnd 75, so
     * thumbPosition 0.5 draws the thumb at x 50. The track colour switches at once while the thumb
     * is still moving.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        float radius = height / 2f;

        // 绘制背景轨道
        trackRect.set(0, 0, width, height);
        if (checked) {
            trackPaint.setColor(checkedColor);
        } else {
            trackPaint.setColor(uncheckedColor);
        }
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        // 绘制滑块
        float thumbRadius = (height - 2 * thumbInset) / 2f;
        float xStart = thumbInset + thumbRadius;
        float xEnd = width - thumbRadius - thumbInset;
        float cx = xStart + (xEnd - xStart) * thumbPosition;
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, height / 2f, thumbRadius, thumbPaint);
    }

    /**
     * Uses the spec sizes whatever their mode; a height of 0 becomes half the width, so width 80
     * gives height 40.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height == 0) {
            height = width / 2;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Consuming DOWN is what makes UP arrive; UP toggles wherever the finger lifts, and CANCEL
     * goes to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                toggle();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Redraws only when the new colour is the one currently shown; the same holds for
     * setUncheckedColor.
     */
    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
        if (checked) {
            invalidate();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setUncheckedColor(int uncheckedColor) {
        this.uncheckedColor = uncheckedColor;
        if (!checked) {
            invalidate();
        }
    }
}
