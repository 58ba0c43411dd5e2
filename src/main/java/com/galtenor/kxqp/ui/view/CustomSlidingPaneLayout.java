/*
 * Lets the sliding pane take a drag only when the touch went down within the system edge slop of
 * the left side. Moves that start elsewhere are left to the child views.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * 描述: 仅处理边缘滑动<br>
 */
public class CustomSlidingPaneLayout extends SlidingPaneLayout {
    /** 边缘滑动的判定范围 */
    private int edgeSlop;
    private float touchDownX;

    public CustomSlidingPaneLayout(@NonNull Context context) {
        this(context, null);
    }

    public CustomSlidingPaneLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSlidingPaneLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Edge slop is in pixels scaled for the screen density, the same unit as the X value from
        // getX.
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This down position decides how every later move in the same gesture is handled.
                touchDownX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                /**
                 * 边缘滑动：
                 * - 位于边缘，拦截，走自己的onTouchEvent
                 * - 不在边缘，交给子view
                 * */
                if (touchDownX <= edgeSlop) {
                    return true;
                } else {
                    // Super is handed a cancel copy instead of the move, so its own drag tracking
                    // never sees a move that starts away from the edge.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    return super.onInterceptTouchEvent(cancel);
                }
        }
        // Other actions, including pointer actions whose index bits make getAction differ from the
        // plain constants, reach super unchanged.
        return super.onInterceptTouchEvent(ev);
    }
}
