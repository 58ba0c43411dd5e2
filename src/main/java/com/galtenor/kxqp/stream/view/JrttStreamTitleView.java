/*
 * Title-bar view that passes each touch event reaching dispatchTouchEvent to an optional listener
 * before normal dispatch, so another component can follow gestures while MoveView still handles
 * them.
 */
package com.galtenor.kxqp.stream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @description: 今日头条信息流标题栏
 */
public class JrttStreamTitleView extends MoveView {
    private TouchEventListener touchListener;

    public JrttStreamTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JrttStreamTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JrttStreamTitleView(Context context) {
        super(context);
    }

    public interface TouchEventListener {
        void onTouchMoved(MotionEvent event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // The listener gets every action, not only moves, and gets it before any child does.
            touchListener.onTouchMoved(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchMoveListener(TouchEventListener touchListener) {
        this.touchListener = touchListener;
    }
}
