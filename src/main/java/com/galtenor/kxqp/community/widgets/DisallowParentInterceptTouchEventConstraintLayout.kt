/*
 * Asks its ancestors, at the start of every gesture, not to intercept touch events, so they cannot
 * take the gesture over; this layout's own interception stays with ConstraintLayout.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class DisallowParentInterceptTouchEventConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onInterceptTouchEvent(ev)
    }
}
