/*
 * Draws two concentric ring arcs around the view's bottom-left corner, plus a gradient-filled disc
 * at (0, width). beginHoleAnimation reads the sizes, builds the paints and starts an angle that
 * swings between 30 and 90 degrees each second. Each tick stores the angle and redraws. Each draw
 * clips the outer ring to a wedge opening from the left edge and the inner ring to a wedge opening
 * from the bottom edge, both spanning angle degrees. Detaching while running ends the animation so
 * it can be begun again.
 */
package com.galtenor.kxqp.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class MyHoleGif extends View {
    private float outerRadius, innerRadius;
    Path clipPath;
    /**
     * Current sweep in degrees, 30 to 90, written by the animator and read by both ring clips.
     */
    int angle;
    private Paint holePaint;
    private int gifWidth;
    private int gifSpacing;
    private ValueAnimator animator;
    int holeSize;
    private Paint gradientPaint;
    private Shader gradientShader;
    /**
     * The second colour matches holePaint, so the disc shades into the ring colour at its rim.
     */
    int[] gradientColors = new int[]{Color.parseColor("#0284df"), Color.parseColor("#3352c3")};

    public MyHoleGif(Context context) {
        super(context);
    }

    public MyHoleGif(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHoleGif(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor sets a software layer up front; beginHoleAnimation sets it for
        // views made by the other two.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The paints are created in beginHoleAnimation, so nothing extra is drawn until the
        // animation has begun and the view has a width.
        if (animator == null || getMeasuredWidth() <= 0) {
            return;
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawOuterRing(canvas);
        drawInnerRing(canvas);
        if (gradientShader == null) {
            // Built once and kept until detach, centred on (0, width) with radius holeSize.
            gradientShader = new RadialGradient(0, getMeasuredWidth(), holeSize, gradientColors, null, Shader.TileMode.CLAMP);
            gradientPaint.setShader(gradientShader);
        }
        canvas.drawCircle(0, getWidth(), holeSize, gradientPaint);
    }

    private void drawOuterRing(Canvas canvas) {
        canvas.save();
        if (clipPath == null)
            clipPath = new Path();
        else
            clipPath.reset();
        // The path uses the width for both axes, so the wedge lines up with the ring centre (0,
        // height) only in a square view. Its edge from (0, w) makes angle degrees with the left
        // edge. Below 45 that edge ends on the top side at x = w / tan(90 - angle), e.g. angle 30
        // gives x ≈ 0.577w. From 45 it turns the top-right corner and ends on the right side,
        // reaching (w, w) at 90: the full quadrant.
        clipPath.moveTo(0, getMeasuredWidth());
        clipPath.lineTo(0, 0);
        float rad = (float) Math.toRadians(90 - angle);
        if (angle >= 45) {
            clipPath.lineTo(getMeasuredWidth(), 0);
            clipPath.lineTo(getMeasuredWidth(), (float) (getMeasuredWidth() - getMeasuredWidth() * Math.tan(rad)));
        } else if (angle < 45) {
            clipPath.lineTo((float) (getMeasuredWidth() / Math.tan(rad)), 0);
        }
        clipPath.close();
        canvas.clipPath(clipPath);
        canvas.drawCircle(0, getMeasuredHeight(), outerRadius, holePaint);
        canvas.restore();
    }

    private void drawInnerRing(Canvas canvas) {
        canvas.save();
        if (clipPath == null)
            clipPath = new Path();
        else
            clipPath.reset();
        // Mirror of the outer clip, measured from the bottom edge. Below 45 the edge ends on the
        // right side at y = w - w·tan(angle), e.g. angle 30 gives y ≈ 0.423w. From 45 it ends on
        // the top side at x = w / tan(angle), nearing (0, 0) at 90.
        clipPath.moveTo(0, getMeasuredWidth());
        clipPath.lineTo(getMeasuredWidth(), getMeasuredWidth());
        float rad = (float) Math.toRadians(angle);
        if (angle >= 45) {
            clipPath.lineTo(getMeasuredWidth(), 0);
            clipPath.lineTo((float) (getMeasuredWidth() / Math.tan(rad)), 0);
        } else if (angle < 45) {
            clipPath.lineTo(getMeasuredWidth(), (float) (getMeasuredWidth() - getMeasuredWidth() * Math.tan(rad)));
        }
        clipPath.close();
        canvas.clipPath(clipPath);
        canvas.drawCircle(0, getMeasuredHeight(), innerRadius, holePaint);
        canvas.restore();
    }

    public void beginHoleAnimation() {
        // Once begun, further calls do nothing until detach clears the animator.
        if (animator != null) {
            return;
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        ValueAnimator valueAnimator = new ValueAnimator();
        animator = valueAnimator.ofInt(30, 90).setDuration(1 * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                angle = (Integer) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        holeSize = ResourceHelper.dimToPx(getContext(), "w_hole");
        gifWidth = ResourceHelper.dimToPx(getContext(), "w_holegif");
        gifSpacing = ResourceHelper.dimToPx(getContext(), "space_holegif");
        // The stroke is centred on the radius, so the inner ring spans holeSize + spacing to that
        // plus gifWidth, and the outer ring begins one more spacing beyond. Example: hole 40,
        // spacing 4, width 10 gives radii 49 and 63, with strokes 44–54 and 58–68; gifWidth / 2
        // uses integer division.
        innerRadius = holeSize + gifSpacing + gifWidth / 2;
        outerRadius = innerRadius + gifWidth + gifSpacing;
        holePaint = new Paint();
        /**设置抗锯齿效果*/
        holePaint.setAntiAlias(true);
        /**设置抖动效果*/
        holePaint.setDither(true);
        holePaint.setColor(Color.parseColor("#3352c3"));
        holePaint.setStyle(Paint.Style.STROKE);
        holePaint.setStrokeWidth(gifWidth);

        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);

        // Runs 30 to 90 and back without end, with each half-sweep taking one second.
        animator.start();
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared only while running; nulling animator and shader lets the next beginHoleAnimation
        // rebuild both.
        if (animator != null && animator.isRunning()) {
            animator.end();
            animator = null;
            gradientShader = null;
        }
    }
}
