/*
 * A ViewPager subclass that adds no behaviour; the one-argument constructor forwards null
 * attributes to the two-argument one.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * PagerView的包裹重写类
 */
public class CustomNullViewPager extends ViewPager {

    public CustomNullViewPager(Context context) {
        this(context, null);
    }

    public CustomNullViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
