package com.galtenor.kxqp.gs.view.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the store pages. With no-focus set, neither the pager nor its pages take focus, so
 * a view gaining focus inside a page does not make the pager scroll to it.
 */
public class MainViewPager extends ViewPager {

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoFocus(boolean noFocus) {
        setFocusable(!noFocus);
        setDescendantFocusability(noFocus ? FOCUS_BLOCK_DESCENDANTS : FOCUS_AFTER_DESCENDANTS);
    }
}
