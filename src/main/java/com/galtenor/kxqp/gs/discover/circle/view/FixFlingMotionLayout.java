/*
 * Stops a nested child's leftover fling when the user presses again. onNestedPreFling remembers
 * the scrolling child that is about to fling. The next ACTION_DOWN reaching dispatchTouchEvent is
 * briefly turned into ACTION_CANCEL and given to that child's onInterceptTouchEvent, and then
 * dispatched normally as a press.
 */
package com.galtenor.kxqp.gs.discover.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * 新的按下事件到来时，先向上次发起惯性滑动的子视图发送取消事件，使其停止惯性滑动
 */
public class FixFlingMotionLayout extends MotionLayout {
    /**
     * Set by onNestedPreFling and cleared after one cancel; null means there is no fling to stop.
     * Only ViewGroup targets are kept, because the cancel goes through onInterceptTouchEvent.
     */
    private ViewGroup flingTarget;

    public FixFlingMotionLayout(Context context) {
        super(context);
    }

    public FixFlingMotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixFlingMotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && flingTarget != null) {
            // The same event object is changed in place, so its action must be set back to
            // ACTION_DOWN before super sees it. Otherwise the layout and its children would get a
            // cancel instead of the new press.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            flingTarget.onInterceptTouchEvent(ev);
            flingTarget = null;
            ev.setAction(MotionEvent.ACTION_DOWN);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        if (target instanceof ViewGroup) {
            flingTarget = (ViewGroup) target;
        }
        return super.onNestedPreFling(target, velocityX, velocityY);
    }
}
