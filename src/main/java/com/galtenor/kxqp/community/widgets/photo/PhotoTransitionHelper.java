/*
 * Drives the on-screen transitions of an image view: growing out of the tapped thumbnail's rect,
 * following a vertical drag, snapping back, and shrinking back into the thumbnail. All paths share
 * one set of fields (translation, scale, layout size, alpha). applyLayout pushes the size into the
 * view's layout params, then applyTransform sets translation and scale and reports alpha through
 * AlphaCallback. prepareStartState must run before animateEnter, which reads the start translation
 * and fittedHeight it leaves behind; showAtStart instead jumps straight to the entered state.
 * Touches pass through shouldIntercept and onTouchEvent, and a release leads to finishDismiss or
 * animateSnapBack.
 */
package com.galtenor.kxqp.community.widgets.photo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class PhotoTransitionHelper {

    private final View view;
    private final StartViewInfo startViewInfo;

    private float minScale = 0.3f; // 手势拖拽时图片相对原始时的最小比例
    /**
     * Opacity value in 0..255. It is never applied to the view itself, only handed to
     * AlphaCallback.
     */
    private int alpha;
    private float translationX;
    private float translationY;
    private float scale;
    /**
     * Height of the image when fitted to originalWidth at the start view's aspect ratio, capped at
     * originalHeight. It is only set when the start info is valid.
     */
    private float fittedHeight;
    private int currentWidth;
    private int currentHeight;

    /**
     * Size of the view when fully open; every size and offset here is measured against it.
     */
    private final int originalWidth;
    private final int originalHeight;
    /**
     * True from the start of any enter, exit or snap-back animation until its end or cancel.
     */
    private boolean animating;
    /**
     * Touch origin of the current gesture in event coordinates; onTouchEvent treats (0,0) as
     * unset.
     */
    private float downX;
    private float downY;
    private float offsetY; // 图片底部与view底部的间距

    private ExitCallback transitionCallback;
    private AlphaCallback alphaCallback;

    public PhotoTransitionHelper(View view, int originalWidth, int originalHeight, StartViewInfo startViewInfo) {
        this.view = view;
        this.startViewInfo = startViewInfo;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        scale = 1.0f;
    }

    public PhotoTransitionHelper setTransitionCallback(ExitCallback transitionCallback) {
        this.transitionCallback = transitionCallback;
        return this;
    }

    public PhotoTransitionHelper setAlphaCallback(AlphaCallback alphaCallback) {
        this.alphaCallback = alphaCallback;
        return this;
    }

    public void prepareStartState() {
        // Without valid start info nothing is set, and animateEnter also returns early.
        if (startViewInfo == null || !startViewInfo.isValid()) return;
        // Example: originalWidth 1080, originalHeight 1920 and ratio 1.5 give fittedHeight 720 and
        // offsetY 600, so the open image sits vertically centred. A ratio of 0.4 would give 2700,
        // which is capped to 1920 with offsetY 0. The current fields are then set to the thumbnail
        // rect without being applied.
        fittedHeight = originalWidth / startViewInfo.getRatio();
        if (fittedHeight > originalHeight) {
            fittedHeight = originalHeight;
        }
        offsetY = (originalHeight - fittedHeight) / 2;
        currentWidth = startViewInfo.getWidth();
        currentHeight = startViewInfo.getHeight();
        translationX = startViewInfo.getLeft();
        translationY = startViewInfo.getTop();
    }

    public void showAtStart() {
        if (startViewInfo != null && startViewInfo.isValid()) {
            fittedHeight = originalWidth / startViewInfo.getRatio();
            if (fittedHeight > originalHeight) {
                fittedHeight = originalHeight;
            }
            // The view becomes full width and fittedHeight tall, shifted down by offsetY. This is
            // the same end state animateEnter reaches.
            currentWidth = originalWidth;
            currentHeight = (int) fittedHeight;
            translationX = 0;
            offsetY = translationY = (originalHeight - fittedHeight) / 2;
        } else {
            // Without a start rect there is no ratio, so the view fills the whole original area
            // with no offset.
            currentWidth = originalWidth;
            currentHeight = originalHeight;
            translationX = 0;
            translationY = offsetY = 0;
        }
        alpha = 255;
        applyLayout();
    }

    /**
     * Restores the full original size with no offset; scale and alpha keep their current values.
     */
    public void resetToOrigin() {
        currentWidth = originalWidth;
        currentHeight = originalHeight;
        translationX = translationY = offsetY = 0;
        applyLayout();
    }

    public boolean shouldIntercept(boolean defaultValue, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single-pointer move decides. Horizontally dominant movement returns
                // false, and any other non-zero movement, including an exact tie, returns true.
                // Multi-pointer moves, zero movement and other actions return defaultValue.
                if (event.getPointerCount() == 1) {
                    float xDistance = Math.abs(event.getX() - downX);
                    float yDistance = Math.abs(event.getY() - downY);
                    if (xDistance > yDistance) {
                        // 水平方向的移动
                        return false;
                    } else if (yDistance > 0) {
                        // 垂直方向的移动，拖拽图片
                        return true;
                    }
                }
                break;
        }
        return defaultValue;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // (0,0) counts as no recorded down point, so a move without a preceding DOWN takes
                // itself as the origin and yields a zero offset.
                if (downX == 0 && downY == 0) {
                    downX = event.getX();
                    downY = event.getY();
                }
                applyDrag(event.getX() - downX, event.getY() - downY);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A 300 px drag gives scale 0.8, which is below 0.85, so the image exits; a 150 px
                // drag gives 0.9 and it snaps back. A release at scale 1 with translationY at or
                // beyond offsetY triggers neither.
                if (event.getPointerCount() == 1) {
                    if (scale < 0.85f) {
                        finishDismiss(true);
                    } else if (scale != 1 || Math.abs(translationY) < offsetY) {
                        animateSnapBack();
                    }
                }
                break;
        }
    }

    /**
     * Vertical drag distance, in event pixels, at which progress reaches 0.
     */
    private float maxDragDistance = 1500;

    /**
     * The parameter offsetY shadows the field; this.offsetY is the resting top offset that the
     * drag is added to. Example: a 600 px drag gives progress 0.6, scale 0.6 and alpha 153. At
     * 1500 px or more alpha reaches 0, while scale stops at minScale.
     */
    private void applyDrag(float offsetX, float offsetY) {
        float progress = Math.abs(offsetY) / maxDragDistance;
        progress = 1 - Math.max(0, Math.min(1, progress));
        translationX = offsetX;
        translationY = this.offsetY + offsetY;
        scale = Math.max(minScale, Math.min(progress, 1));
        // The size fields are recorded, but only applyTransform runs, so the layout params stay
        // unchanged and the visible shrink comes from setScaleX/Y.
        currentWidth = (int) (originalWidth * scale);
        currentHeight = (int) (originalHeight * scale);
        alpha = (int) (255 * progress);
        applyTransform();
    }

    private void applyLayout() {
        // The view must already have layout params; they receive the current size before
        // applyTransform sets position, scale and alpha.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = currentWidth;
        layoutParams.height = currentHeight;
        view.setLayoutParams(layoutParams);
        applyTransform();
    }

    private void applyTransform() {
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        view.setScaleX(scale);
        view.setScaleY(scale);
        if (alphaCallback != null) {
            alphaCallback.onAlphaChanged(alpha);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public void animateEnter(EnterCallback enterCallback) {
        if (startViewInfo == null || !startViewInfo.isValid()) return;
        float translationXStart = this.translationX;
        // Translation runs from the start rect to X 0 and Y offsetY, width grows to originalWidth,
        // height grows to fittedHeight, and alpha rises from 0 to 255. Example: left 100, top 500
        // and offsetY 600 give translationYStart -100, so Y moves from 500 to 600 while X moves
        // from 100 to 0.
        float translationYStart = this.translationY - this.offsetY;
        int widthDiff = this.originalWidth - startViewInfo.getWidth();
        float heightDiff = this.fittedHeight - startViewInfo.getHeight();
        long duration = 500;

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                translationX = startViewInfo.getLeft() - translationXStart * value;
                translationY = startViewInfo.getTop() - translationYStart * value;
                currentWidth = startViewInfo.getWidth() + (int) (widthDiff * value);
                currentHeight = startViewInfo.getHeight() + (int) (heightDiff * value);
                alpha = (int) (255 * value);
                applyLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                if (enterCallback != null) {
                    enterCallback.onEnterStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (enterCallback != null) {
                    enterCallback.onEnterEnd();
                }
            }

            // A cancel only clears animating; onEnterEnd is not called.
            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    public void dismiss() {
        finishDismiss(false);
    }

    public void finishDismiss(boolean fromDrag) {
        // The target is the size currently visible under scale, so the exit can continue at scale
        // 1 by changing the layout size instead.
        float targetWidth = this.originalWidth * this.scale;
        float targetHeight = this.fittedHeight * this.scale;

        // View scaling pivots about the centre, so translation is moved by half the shrunk size to
        // mark the visible top-left corner. Example: width 1080 at scale 0.8 adds 108 to X. With
        // fittedHeight 720 and offsetY (1920 - 720) / 2, both vertical branches add 72.
        float horizontalDiff = (1 - scale) / 2;
        this.translationX += originalWidth * horizontalDiff;
        if (fromDrag) {
            float verticalDiff = (1 - scale * (this.fittedHeight / originalHeight)) / 2;
            this.translationY += originalHeight * verticalDiff - offsetY;
        } else {
            this.translationY += fittedHeight * horizontalDiff;
        }
        this.scale = 1;
        // With no valid start rect there is nowhere to shrink to, so the exit ends at once through
        // onExitEnd, with no animation.
        if (startViewInfo == null || !startViewInfo.isValid()) {
            if (transitionCallback != null) {
                transitionCallback.onExitEnd();
            }
            return;
        }

        animateToStartInfo(targetWidth, targetHeight);
    }

    private void animateToStartInfo(float targetWidth, float targetHeight) {
        if (startViewInfo == null || !startViewInfo.isValid()) return;
        if (transitionCallback != null) {
            transitionCallback.onExitStart();
        }

        // The animator runs from 1 to 0, so each value starts at the current state and ends
        // exactly on the start rect with alpha 0.
        float distanceX = translationX - startViewInfo.getLeft();
        float distanceY = translationY - startViewInfo.getTop();
        float widthDiff = (targetWidth - startViewInfo.getWidth());
        float heightDiff = (targetHeight - startViewInfo.getHeight());
        int alphaStart = this.alpha;
        long duration = 500;

        ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                translationX = startViewInfo.getLeft() + distanceX * value;
                translationY = startViewInfo.getTop() + distanceY * value;
                currentWidth = startViewInfo.getWidth() + (int) (widthDiff * value);
                currentHeight = startViewInfo.getHeight() + (int) (heightDiff * value);
                // Alpha falls from its value at the start of the exit to 0 along with value.
                alpha = (int) (alphaStart * value);
                applyLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            // onExitEnd fires only on a normal end; a cancel leaves it uncalled.
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (transitionCallback != null) {
                    transitionCallback.onExitEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * Returns to the resting open state: X 0, Y offsetY, scale 1, alpha 255. Only applyTransform
     * runs, so the layout size is untouched.
     */
    private void animateSnapBack() {
        //透明度渐显变化数值
        int alphaStart = this.alpha;
        int alphaDiff = 255 - this.alpha;

        //缩放变化数值
        float scaleStart = this.scale;
        float scaleDiff = 1 - this.scale;

        //位移变化数值
        float translateStartX = this.translationX;
        float translateDiffX = 0 - translateStartX;
        float translateStartY = this.translationY;
        float translateDiffY = offsetY - translateStartY;

        //属性动画
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                translationX = translateStartX + translateDiffX * value;
                translationY = translateStartY + translateDiffY * value;
                scale = scaleStart + scaleDiff * value;
                alpha = alphaStart + (int) (alphaDiff * value);
                applyTransform();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * Fired when the enter animation starts and when it ends normally.
     */
    interface EnterCallback {
        void onEnterStart();

        void onEnterEnd();
    }

    /**
     * onExitStart comes before the exit animation and onExitEnd after it; onExitEnd comes alone
     * when there is no start rect.
     */
    interface ExitCallback {
        void onExitStart();

        void onExitEnd();
    }

    /**
     * Receives the alpha value, 0..255, on every applyTransform.
     */
    interface AlphaCallback {
        void onAlphaChanged(int alpha);
    }

}
