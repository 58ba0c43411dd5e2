/*
 * LinearLayout that takes over a gesture from its children once the accumulated vertical movement
 * is at least the horizontal.
 */
package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ScrollVerticalLinearLayout extends LinearLayout {

    private float lastX;
    private float lastY;
    private float totalDy;
    private float totalDx;

    public ScrollVerticalLinearLayout(Context context) {
        super(context);
    }

    public ScrollVerticalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollVerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollVerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Totals start from zero on each new gesture.
                totalDy = 0;
                totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                // Absolute steps are summed, so back-and-forth motion adds up. Steps (3,2) then
                // (1,4) give totals of 4 across and 6 down, so the gesture is intercepted; a first
                // move with no motion ties at 0 and also intercepts.
                totalDx += Math.abs(moveX - lastX);
                totalDy += Math.abs(moveY - lastY);
                lastX = moveX;
                lastY = moveY;

                // 累计竖向滑动不小于横向时拦截
                return !(totalDx > totalDy);
        }
        // Up, cancel and other actions fall through to the default handling.
        return super.onInterceptTouchEvent(ev);

    }
}
