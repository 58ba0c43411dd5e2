package com.galtenor.kxqp.gs.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar of the start window: once shown it runs its progress up towards 99%
 * until stopAnimation; every change is reported to the listener.
 */
public class StripeProgressBar extends ProgressBar {
    private static final long RUN_DURATION = 8000;
    private OnProgressChangedListener listener;
    private ValueAnimator animator;

    public StripeProgressBar(Context context) {
        this(context, null);
    }

    public StripeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator == null) {
            animator = ValueAnimator.ofInt(getProgress(), 99);
            animator.setDuration(RUN_DURATION);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setProgress((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        boolean changed = progress != getProgress();
        super.setProgress(progress);
        if (changed && listener != null) {
            listener.onProgressChanged(getProgress());
        }
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }
}
