/*
 * Overlay for install progress, drawn in three states. State 1 (the start) is a light translucent
 * rounded panel. State 2 is a dark panel with a cleared ring and a growing cleared wedge. State 0
 * is a dark panel with a widening cleared hole that ends by hiding the view. startLoading moves
 * from 1 to 2 and starts a self-repeating redraw every 10 ms that grows the wedge. hide moves from
 * 1 or 2 to 0, stops the spin and runs a one-second animation that widens the hole from a quarter
 * of the width to the full width, then sets the view GONE.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galtenor.kxqp.gs.util.DensityUtil;

/**
 * Installation progress view
 */

public class InstallView extends View {

    /**
     * Start angle of the main arc.
     */
    private float startAngle = -90;

    /**
     * Sweep angle of the main arc.
     */
    private float sweepAngle;

    /**
     * Animator that widens the cleared circle while hiding.
     */
    private ValueAnimator animator;

    /**
     * Painters for clearing and for the translucent background.
     */
    private Paint clearPaint, backgroundPaint;

    /**
     * Radius of the cleared circle while hiding.
     */
    private float animRadius;

    /**
     * Starts or stops spinning of the main arc.
     */
    private boolean spinning = false;

    /**
     * Current state: 0 hiding, 1 background only, 2 loading.
     */
    private int state = 1;

    public InstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer so the CLEAR paint erases pixels to transparent within the view's own
        // layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPaints();
   }

    public InstallView(Context context) {
        this(context, null);
    }

    /**
     * Sets the state directly without touching spinning or the animator. postInvalidate allows
     * calls from any thread. setState(2) alone draws one wedge frame but does not spin.
     */
    public void setState(int state) {
        this.state = state;
        postInvalidate();
    }

    /**
     * Draws according to the current state.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Any value other than 0, 1 or 2 draws nothing.
        switch (state) {
            case 1:
                drawBackground(canvas);
                break;
            case 0:
                drawIdle(canvas);
                break;
            case 2:
                drawLoading(canvas);
                break;
        }
    }

    private void drawIdle(Canvas canvas) {
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(150);

        int measuredWidth = getWidth();
        int measuredHeight = getHeight();

        RectF rectF = new RectF(0, 0, measuredWidth, measuredHeight);

        canvas.drawRoundRect(rectF, DensityUtil.dpToPx(getContext(), 12), DensityUtil.dpToPx(getContext(), 12), backgroundPaint);
        // animRadius runs from width/4 to width; for example, 100 to 400 px on a 400 px wide view,
        // so the hole grows past the panel edges.
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, animRadius, clearPaint);

    }

    private void startDismissAnimation() {
        int measuredWidth = getWidth();
        animator = ValueAnimator.ofFloat(measuredWidth / 4, measuredWidth);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animRadius = (float)animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view hides itself once the animation ends.
                setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Draws the translucent rounded background.
     */
    private void drawBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        RectF rectF = new RectF(0, 0, width, height);
        backgroundPaint.setColor(Color.parseColor("#ebeaf5"));
        backgroundPaint.setAlpha(200);

        canvas.drawRoundRect(rectF, DensityUtil.dpToPx(getContext(), 12), DensityUtil.dpToPx(getContext(), 12), backgroundPaint);
    }


    /**
     * Draws arcs on canvas.
     */
    private void drawLoading(Canvas canvas) {
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(150);

        int measuredWidth = getWidth();
        int measuredHeight = getHeight();

        RectF rectF = new RectF(0, 0, measuredWidth, measuredHeight);

        canvas.drawRoundRect(rectF, DensityUtil.dpToPx(getContext(), 12), DensityUtil.dpToPx(getContext(), 12), backgroundPaint);

        // Integer division is done before the float conversion, so a 300 px width gives radius
        // 100. The ring comes from clearing a full disc and then refilling all of it except a 3 dp
        // outer band.
        float loadingRadius = measuredWidth/3;
        float circleStrokeWidth = DensityUtil.dpToPx(getContext(), 3);
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, loadingRadius, clearPaint);
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, loadingRadius - circleStrokeWidth, backgroundPaint);

        float deviation = 2;
        // The wedge bounds reach 2 px beyond the refilled disc so the slice covers it fully. For
        // example, with a 300 px square and a 9 px stroke, the bounds run from 57 to 243 on both
        // axes.
        float loudTrackLeft = measuredWidth/2 - loadingRadius  + circleStrokeWidth - deviation;
        float loudTrackTop = measuredHeight/2 - loadingRadius + circleStrokeWidth - deviation;
        float loudTrackRight = measuredWidth/2 + loadingRadius - circleStrokeWidth + deviation;
        float loudTrackBottom = measuredHeight/2 + loadingRadius - circleStrokeWidth + deviation;
        final RectF bounds = new RectF(loudTrackLeft, loudTrackTop, loudTrackRight, loudTrackBottom);
        // useCenter true draws a pie slice starting at 12 o'clock, cleared to transparent.
        canvas.drawArc(bounds, startAngle, sweepAngle, true, clearPaint);
        // Each draw schedules the next, so the spin keeps going only while state is 2 and spinning
        // is on.
        increase();
    }

    /**
     * Adds up the sweep angle and for endless spinning.
     */
    private void increase() {
        if (state == 2 && spinning) {
            // The wedge grows 3 degrees per frame with a 10 ms delay. Past 360 it drops to 0 (357,
            // 360, 363 becomes 0), so one full sweep takes 121 frames.
            sweepAngle += 3;
            if (sweepAngle > 360) {
                sweepAngle = 0;
            }
            postInvalidateDelayed(10);
        }
    }

    /**
     * Sets up the paints.
     */
    private void initPaints() {
        clearPaint = new Paint();
        clearPaint.setColor(0x00000000);
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeWidth(0);
        // CLEAR erases whatever lies under the shape, whatever the paint's color.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(150);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backgroundPaint.setStrokeWidth(0);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Resets the sweep angle and start angle.
     */
    private void resetSweep() {
        startAngle = -90;
        sweepAngle = 0;
    }

    public void startLoading() {
        // Loading can start only from the initial background state; a second call, or a call after
        // hide, does nothing.
        if (state != 1) return;
        state = 2;
        spinning = true;
        increase();
    }

    public boolean hide() {
        // Returns false when already hiding, so one hide starts the dismiss animation only once.
        boolean onLoading = state == 2 || state == 1;
        if (!onLoading) return false;
        spinning = false;
        resetSweep();
        state = 0;
        startDismissAnimation();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A running animation is cancelled on detach, and the view is set GONE at once.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            setVisibility(View.GONE);
        }
    }
}
