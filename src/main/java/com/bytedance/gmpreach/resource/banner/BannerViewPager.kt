/*
 * Holds a ViewPager whose swiping can be switched off, and which takes its height from its tallest
 * child when its height isn't fixed. Both touch methods pass events on only while scrolling is
 * enabled and the pager holds pages. Otherwise they return false so the touch goes elsewhere.
 */
package com.bytedance.gmpreach.resource.banner

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

internal class BannerViewPager constructor(context: Context, attributeSet: AttributeSet?) : ViewPager(context, attributeSet) {
    constructor(context: Context) : this(context, null)
    /**
     * Changed only through setScrollAble and read on every touch event, so a change takes effect
     * at the next event.
     */
    private var scrollAble: Boolean = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (scrollAble) {
            // Item 0 with no children means no pages are attached, so there is nothing to drag.
            if (currentItem == 0 && childCount == 0)
                false
            else
                super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A non-EXACTLY height makes each child measure with the given height as an upper bound;
        // the pager then measures at the tallest height, so children of 120 and 200 px give 200.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val count = childCount
        var maxHeight = 0
        for (i in 0 until count) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST))
            maxHeight = Math.max(maxHeight, child.measuredHeight)
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY))
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (scrollAble) {
            if (currentItem == 0 && childCount == 0)
                false
            else
                super.onTouchEvent(ev)
        } else {
            false
        }
    }

    fun setScrollAble(scrollAble: Boolean) {
        this.scrollAble = scrollAble
    }

}
