/*
 * Lets this scroll view take up the downward scroll distance that its nested-scroll parent leaves
 * unconsumed.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class VerticalScrollView extends NestedScrollView {

    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        boolean preScroll = super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
        if (dy > 0) {
            // If the parent consumed less than dy and this view can still scroll down, it scrolls
            // the rest itself and reports all of dy consumed; dy=30 with 10 consumed scrolls 20.
            // Upward scrolls keep the parent's result.
            if (dy > consumed[1]) {
                if (canScrollVertically(1)) {
                    scrollBy(0, dy - consumed[1]);
                    consumed[1] = dy;
                    return true;
                }
            }
        }
        return preScroll;
    }
}
