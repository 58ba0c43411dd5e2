/*
 * Translates a view sideways in response to a RecyclerView's vertical scrolling. A scroll
 * listener, added once, reads the sign of each scroll step and calls show() or hide(); both cancel
 * any pending delayed task and call slideTo, which animates the translation and reports the change
 * to the onHiddenChanged hook. When enabled with hideOnIdle, the listener also posts a 500 ms task
 * on the main looper at each idle stop; the task runs hide() and puts the view back at translation
 * 0.
 */
package com.galtenor.kxqp.community.widgets;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Slides the target view out towards its end side while the list scrolls down
 * and back in while the list scrolls up.
 */
public class AutoHideHelper {

    private final Handler handler;
    private ScrollListener scrollListener;
    private final RecyclerView recyclerView;

    private final View targetView;

    private boolean hideOnIdle;
    /**
     * true means the view sits at translation 0; false means it is moved by its width plus its end
     * margin. The helper starts out true.
     */
    private boolean hidden = true;
    /**
     * Keeps the listener from being added twice; later calls only update hideOnIdle.
     */
    private boolean attached;

    private Runnable hideTask;

    public AutoHideHelper(View targetView, RecyclerView recyclerView) {
        this.targetView = targetView;
        this.recyclerView = recyclerView;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Attaches the scroll listener without bringing the view back when scrolling stops.
     * @return this
     */
    public AutoHideHelper enable() {
        attachScrollListener(false);
        return this;
    }

    public void attachScrollListener(boolean hideOnIdle) {
        this.hideOnIdle = hideOnIdle;
        if (attached) {
            return;
        }
        attached = true;
        scrollListener = new ScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
    }

    // Brings the state back in line with the view's actual translation.
    public void toggle() {
        // Acts only when the flag and the translation disagree, and moves the view to match the
        // flag: hidden true with a translation of 216 clears the flag and calls hide(), which
        // animates back to 0 and sets the flag again.
        if (hidden != (targetView.getTranslationX() == 0f)) {
            if (hidden) {
                hidden = false;
                hide();
            } else {
                hidden = true;
                show();
            }
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Does nothing while hidden is true. The runnable is created once and reused, and each call
     * removes the pending post before posting again, so only the last idle stop within 500 ms
     * takes effect.
     */
    private void scheduleShow() {
        if (hidden) {
            return;
        }
        if (hideTask == null) {
            hideTask = new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            };
        } else {
            handler.removeCallbacks(hideTask);
        }
        handler.postDelayed(hideTask, 500L);
    }

    private void hide() {
        if (hideTask != null) {
            handler.removeCallbacks(hideTask);
        }
        slideTo(true);
    }

    private void show() {
        if (hideTask != null) {
            handler.removeCallbacks(hideTask);
        }
        slideTo(false);
    }

    private void slideTo(boolean hidden) {
        if (this.hidden == hidden) {
            return;
        }
        // A width of 0 means the view is not laid out yet; returning before the flag is set lets a
        // later call try again.
        int width = targetView.getWidth();
        if (width == 0) {
            return;
        }
        this.hidden = hidden;
        // hidden maps to translation 0, otherwise to the width plus the end margin: a width of 200
        // with a 16 px end margin gives 216.
        int translationX = hidden ? 0 : width + getEndMargin(targetView);
        targetView.animate().translationX(translationX).start();
        onHiddenChanged(hidden);
    }

    private int getEndMargin(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        return layoutParams instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) layoutParams).getMarginEnd()
                : 0;
    }

    /**
     * Hook for subclasses; it runs only when slideTo actually changes state and starts an
     * animation.
     */
    public void onHiddenChanged(boolean hidden) {}

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (hideOnIdle && newState == RecyclerView.SCROLL_STATE_IDLE) {
                scheduleShow();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Steps of 1 px or less are ignored; a positive dy calls show() and a negative one
            // calls hide().
            if (Math.abs(dy) > 1) {
                if (dy > 0) {
                    show();
                } else {
                    hide();
                }
            }
        }
    }
}
