package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout that reports a horizontal swipe across it: a move wider than the touch slop
 * and mostly sideways, told on release.
 */
public class SwipeConstraintLayout extends ConstraintLayout {
    private final int touchSlop;
    private float downX;
    private float downY;
    private OnSwipeListener swipeListener;

    public SwipeConstraintLayout(Context context) {
        this(context, null);
    }

    public SwipeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    public void setSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (swipeListener != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    if (dx < 0) {
                        swipeListener.onLeftSwipe();
                    } else {
                        swipeListener.onRightSwipe();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnSwipeListener {
        void onLeftSwipe();

        void onRightSwipe();
    }
}
