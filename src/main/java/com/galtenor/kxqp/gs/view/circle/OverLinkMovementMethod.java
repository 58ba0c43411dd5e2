/*
 * Link movement method that swallows ACTION_MOVE touch events while the static canScroll flag is
 * false and passes every other event to LinkMovementMethod, so link taps still work but dragging
 * does nothing.
 */
package com.galtenor.kxqp.gs.view.circle;

import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 不允许滑动时拦截 MOVE 事件的 LinkMovementMethod
 */
public class OverLinkMovementMethod extends LinkMovementMethod {

    private static OverLinkMovementMethod sInstance;

    /**
     * 表示当前是否可以滑动
     */
    public static boolean canScroll = false;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Returning true marks the move as consumed, so the base class never sees it; canScroll is
        // static, so changing it affects every widget that uses this shared instance.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !canScroll){
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static Object FROM_BELOW = new NoCopySpan.Concrete();

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new OverLinkMovementMethod();

        return sInstance;
    }
}
