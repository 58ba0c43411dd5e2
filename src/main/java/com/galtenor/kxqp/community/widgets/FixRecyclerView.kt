/*
 * Keeps a drag inside this list unless it clearly runs across the list's scroll axis, in which
 * case ancestors are again allowed to intercept it.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

open class FixRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {


    private val touchSlop: Int
    private var downX = 0f
    private var downY = 0f

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                parent.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                val isVertical = layoutManager?.canScrollVertically() ?: true
                // Movement along the other axis counts half and nothing changes until a weighted
                // delta passes touchSlop. In a vertical list, dx 40 and dy 30 give 20 against 30,
                // so the list keeps the gesture; dx 80 and dy 10 give 40 against 10 and release
                // it. A missing layout manager counts as vertical.
                val dx = abs(ev.x - downX) * if (isVertical) 0.5f else 1.0f
                val dy = abs(ev.y - downY) * if (isVertical) 1.0f else 0.5f
                if (dx > touchSlop || dy > touchSlop) {
                    if (isVertical == (dx > dy)) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
