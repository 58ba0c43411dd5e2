package com.galtenor.kxqp.ui.view;

import android.view.MotionEvent;

/**
 * Tells whether the user's finger is on a watched view, so list refreshes can wait until the
 * touch ends.
 */
public class TouchHelper {
    private boolean touching = false;

    public boolean isTouching() {
        return touching;
    }

    /**
     * Touching from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    public void onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
    }

    /**
     * A view that reports its touches to a helper.
     */
    public interface TouchListener {
        void setTouchListener(TouchHelper helper);
    }
}
