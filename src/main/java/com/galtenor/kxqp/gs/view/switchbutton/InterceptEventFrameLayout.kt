/*
 * A FrameLayout whose onInterceptTouchEvent always returns true, so every touch gesture goes to
 * the layout's own onTouchEvent and none reaches its child views.
 */
package com.galtenor.kxqp.gs.view.switchbutton

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class InterceptEventFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
