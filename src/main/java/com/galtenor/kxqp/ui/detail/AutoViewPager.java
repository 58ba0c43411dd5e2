/*
 * A ViewPager whose height follows the page at the current item. onMeasure lets that child measure
 * its height with no limit, then hands that height to ViewPager as an exact spec.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * auto fix height
 */
public class AutoViewPager extends ViewPager {
    public AutoViewPager (Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.EXACTLY;
        int currentItem = getCurrentItem();
        // When no child exists at the current index, the incoming height spec is passed on
        // unchanged.
        if(getChildCount()>currentItem){
            View child = getChildAt(currentItem);
            //下面代码是为了将height设置为当前页面的高度
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(),mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Requests a redraw while the scrolled position differs from the current item.
        if(getCurrentItem()!=position){
            invalidate();
        }
    }
}
