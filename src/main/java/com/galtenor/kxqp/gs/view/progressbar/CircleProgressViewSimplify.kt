/*
 * Draws a circular progress indicator: a translucent filled disc, a faint full ring and an arc
 * whose sweep follows currentProgress, all inside a square inset from the view's smaller side.
 * Callers drive it through ProgressControl. setProgress stores the value and asks for a redraw,
 * and each draw reports the current progress through progressChangedCallback. setStatus reports
 * the old and new status through statusChangedCallback.
 */
package com.galtenor.kxqp.gs.view.progressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.mibelor.glide.DimensionUtils

class CircleProgressViewSimplify @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes:Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr, defStyleRes), ProgressControl {

    protected var oval: RectF? = null
    protected var paint = Paint()
    /**
     * All three colors are ARGB with the same RGB. This opaque one needs toInt because the literal
     * is beyond Int range, while the other two are more transparent.
     */
    protected val progressColor = 0xFFFFC165.toInt()
    protected val progressBgColor = 0x4DFFC165
    protected val backgroundColor = 0x33FFC165


    @JvmField
    var currentProgress: Int = 0

    @JvmField
    var currentStatus: Int = 0

    init {
        with(paint) {
            isAntiAlias = true
        }
    }

    var progressChangedCallback: ((Int) -> Unit)? = null
    var statusChangedCallback: ((Int, Int) -> Unit)? = null
    protected val circleMargin = DimensionUtils.dpToPx(5f).toFloat()

    protected override fun onDraw(canvas: Canvas) {
        // The oval is built on the first draw and then reused. For a 100 px view where 5 dp is 10
        // px, it spans 10 to 90 on both axes.
        if (oval == null) {
            val min = Math.min(width, height)
            oval = RectF(
                circleMargin, circleMargin, (min - circleMargin),
                (min - circleMargin)
            )
        }
        canvas.drawColor(Color.TRANSPARENT)
        canvas.apply {
            paint.apply {
                color = backgroundColor
                style = Paint.Style.FILL
                drawArc(oval!!, -90f, 360f, true,  this)
                color = progressBgColor
                style = Paint.Style.STROKE
                strokeWidth = 4f
                drawArc(oval!!, -90f, 360f, false, this)
                color = progressColor
                style = Paint.Style.STROKE
                strokeWidth = 4f
                // Progress is treated as a percentage: 25 gives 25 / 100 * 360 = 90 degrees, drawn
                // clockwise from the top because the start angle is -90.
                val sweep = currentProgress.toFloat() / 100 * 360
                drawArc(oval!!, -90f, sweep, false, this)
                super.onDraw(canvas)
            }
            progressChangedCallback?.invoke(currentProgress)
        }
    }

    override fun setProgress(progress: Int) {
        // Equal values skip the redraw, and postInvalidate lets this be called off the UI thread.
        if (currentProgress == progress) {
            return
        }
        currentProgress = progress
        postInvalidate()
    }

    override fun setStatus(status: Int) {
        val old = currentStatus
        currentStatus = status
        // The callback fires on every call, even when the status is unchanged.
        statusChangedCallback?.invoke(old, status)
    }

    override fun setIndeterminate(indeterminate: Boolean) {

    }

    override fun setResidualSize(residualSize: Long) {

    }
}
