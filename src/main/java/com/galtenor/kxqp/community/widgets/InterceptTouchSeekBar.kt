/*
 * Seek bar that, on every touch event it dispatches, asks its parent not to intercept, so a
 * scrolling container does not take over a drag of the thumb.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatSeekBar

/**
 * Seek bar that keeps its parent from intercepting touch events.
 */
class InterceptTouchSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatSeekBar(context, attrs) {
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(event)
    }
}
