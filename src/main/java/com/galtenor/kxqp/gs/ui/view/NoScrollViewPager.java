/*
 * A ViewPager whose swipe paging can be switched off: while scanScroll is false, both touch hooks
 * return false without calling ViewPager's handlers, so swipes never change pages.
 */
package com.galtenor.kxqp.gs.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    /**
     * Defaults to true, so swiping works until it is set false through the setter or by writing
     * the field directly.
     */
    public boolean scanScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scanScroll)
        {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false leaves the event to child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scanScroll)
        {
            return super.onTouchEvent(ev);
        }
        return false;
    }


    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
