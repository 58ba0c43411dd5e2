/*
 * A ViewPager whose height follows the page currently shown, rather than filling the height its
 * parent offers.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ContentViewPager extends ViewPager {

    public ContentViewPager(Context context) {
        super(context);
    }

    public ContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The adapter must be set before measuring, since getAdapter() is used without a check.
        // The current page is measured with an unspecified height to get its natural height, and
        // the pager is then given exactly that height. If the adapter returns something other than
        // a View, such as a fragment, the incoming height spec is kept.
        int currentItem = getCurrentItem();
        Object instance = getAdapter().instantiateItem(this, currentItem);
        if (instance instanceof View) {
            View child = (View) instance;
            int h = 0;
            if (child != null) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                h = child.getMeasuredHeight();
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
