/*
 * Movable view that passes each touch event it dispatches to an optional listener and decides,
 * gesture by gesture, whether the view two levels up may intercept it. On ACTION_DOWN it records
 * the raw Y and stops that ancestor from intercepting. A later downward move lets the ancestor
 * intercept again only if the gesture began with this view in the upper two-thirds of the screen
 * and interceptable is true. An upward move blocks the ancestor again.
 */
package com.galtenor.kxqp.stream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.galtenor.kxqp.util.DensityUtil;

/**
 * @description: 能够触摸移动的view
 */
public class TouchMoveView extends MoveView {
    private TouchMoveListener touchListener;
    private float downY;
    private boolean touchedTop = false;
    /**
     * When false, downward drags never hand the gesture back to the ancestor.
     */
    public boolean interceptable = true;

    public TouchMoveView(Context context) {
        super(context);
    }

    public TouchMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchMoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface TouchMoveListener {
        void onTouchMoved(MotionEvent event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onTouchMoved(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                if (isInUpperPart()) {
                    touchedTop = true;
                }
                // Assumes the view has a grandparent, since getParent() is chained with no null
                // check.
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cleared at the end of each gesture, so the next ACTION_DOWN decides it afresh.
                if (touchedTop) {
                    touchedTop = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getRawY();
                if (currentY - downY > 0) {
                    if (touchedTop && interceptable) {
                        Log.v("sz", "下滑  onInterceptTouchEvent");
                        getParent().getParent().requestDisallowInterceptTouchEvent(false);//交给父容器控制
                    }
                } else {
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * @description: 判断视图是否在屏幕上部2/3的位置
     */
    private boolean isInUpperPart() {
        int[] location =  new int[2];
        getLocationOnScreen(location);
        String screenSize = DensityUtil.getScreenSize(getContext());
        String[] s = screenSize.split(",");
        // Takes the second comma-separated field as the screen height. With 1920 the limit is 1920
        // * 2 / 3 = 1280, so a view whose top is at screen Y 1000 counts as upper.
        int screenHeight = Integer.valueOf(s[1]);
        return location[1] < screenHeight * 2 / 3;
    }

    public void setTouchMoveListener(TouchMoveListener touchListener) {
        this.touchListener = touchListener;
    }
}
