/*
 * FrameLayout that sizes itself to the window's visible display frame and ignores the parent's
 * measure specs.
 */
package com.galtenor.kxqp.im.floating.core

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

class SingleFloatingViewWrapper @JvmOverloads constructor(
    context: Context,
    attrs:AttributeSet? = null,
    defStyleAttrs:Int = 0
)  : FrameLayout(context, attrs, defStyleAttrs) {
    /**
     * Refilled on every measure; leftSpace and topSpace read it.
     */
    private val windowFrame = Rect()
    private var lastWidth = 0
    private var lastBottom = 0

    val leftSpace : Int
        get() = windowFrame.left
    val topSpace : Int
        get() = windowFrame.top

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        rootView.getWindowVisibleDisplayFrame(windowFrame)
        Log.e("Ant", "onMeasure: ${windowFrame}", )
        val needWidth : Int
        val needBottom : Int

        // While the width stays the same, the bottom never shrinks. If the soft keyboard cuts the
        // frame bottom from 1800 to 1000, the height stays 1800. A width change, such as a
        // rotation, resets both values.
        if (lastWidth == windowFrame.width()) {
            // 宽度未变时，底部取历史最大值。
            needWidth = lastWidth
            needBottom = if (lastBottom < windowFrame.bottom) {
                windowFrame.bottom
            } else {
                lastBottom
            }
        } else {
            needWidth = windowFrame.width()
            needBottom = windowFrame.bottom
        }

        lastWidth = needWidth
        lastBottom = needBottom

        // The height is the frame's bottom, not its height, so the view reaches from the top of
        // the screen down to the visible bottom.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
            needWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(
            needBottom, MeasureSpec.EXACTLY))

        // When right is greater than the width, the frame starts away from x = 0. For left 100,
        // right 1180 and width 1080, left is reset to 0, so leftSpace reports 0.
        if (windowFrame.right > windowFrame.width()) {
            windowFrame.left = 0
        }

        Log.e("Ant", "onMeasure end: $measuredWidth-$measuredHeight ${visibility} - ${alpha}", )
    }
}
