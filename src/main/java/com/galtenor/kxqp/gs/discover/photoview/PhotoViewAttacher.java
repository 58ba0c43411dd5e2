package com.galtenor.kxqp.gs.discover.photoview;

import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan of a PhotoView through the view's own scale and translation, pivoted at its top
 * left while zoomed. The zoom stays between 1 and 3, and the zoomed image always covers the view's
 * unzoomed place. At zoom 1 the view gets back the pivot and translation it had before.
 */
public class PhotoViewAttacher {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView view;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float scale = 1f;
    private boolean scaling;
    private float lastRawX;
    private float lastRawY;
    private ValueAnimator animator;
    private float baseTranslationX;
    private float baseTranslationY;
    private float basePivotX;
    private float basePivotY;

    PhotoViewAttacher(ImageView view) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling = false;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return PhotoViewAttacher.this.view.performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    setScale(1f, true);
                } else {
                    animateTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    /**
     * False while a pinch runs or the image is zoomed: the parent must then leave the touches to
     * the image.
     */
    public boolean allowParentIntercept() {
        return !scaling && scale <= 1f;
    }

    /**
     * Zooms around the centre of the view.
     */
    public void setScale(float target, boolean animate) {
        float focusX = view.getWidth() / 2f;
        float focusY = view.getHeight() / 2f;
        if (animate) {
            animateTo(target, focusX, focusY);
        } else {
            zoomTo(target, focusX, focusY);
        }
    }

    boolean onTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaling && scale > 1f
                && event.getPointerCount() == 1) {
            moveTo(view.getTranslationX() - baseTranslationX + rawX - lastRawX,
                    view.getTranslationY() - baseTranslationY + rawY - lastRawY);
        }
        lastRawX = rawX;
        lastRawY = rawY;
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!allowParentIntercept());
        }
        return true;
    }

    private void animateTo(float target, final float focusX, final float focusY) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(scale, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoomTo((Float) animation.getAnimatedValue(), focusX, focusY);
            }
        });
        animator.start();
    }

    /**
     * The focus is in the view's own, unzoomed coordinates and stays where it is on screen.
     */
    private void zoomTo(float target, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, target));
        if (scale == 1f) {
            baseTranslationX = view.getTranslationX();
            baseTranslationY = view.getTranslationY();
            basePivotX = view.getPivotX();
            basePivotY = view.getPivotY();
            if (newScale > 1f) {
                view.setPivotX(0);
                view.setPivotY(0);
            }
        }
        float translationX = view.getTranslationX() - baseTranslationX + (scale - newScale) * focusX;
        float translationY = view.getTranslationY() - baseTranslationY + (scale - newScale) * focusY;
        scale = newScale;
        view.setScaleX(newScale);
        view.setScaleY(newScale);
        moveTo(translationX, translationY);
        if (newScale == 1f) {
            view.setPivotX(basePivotX);
            view.setPivotY(basePivotY);
        }
    }

    /**
     * The offsets are relative to the translation the view had at zoom 1.
     */
    private void moveTo(float offsetX, float offsetY) {
        float minX = view.getWidth() * (1f - scale);
        float minY = view.getHeight() * (1f - scale);
        view.setTranslationX(baseTranslationX + Math.max(minX, Math.min(0f, offsetX)));
        view.setTranslationY(baseTranslationY + Math.max(minY, Math.min(0f, offsetY)));
    }
}
