/*
 * Draws a circular color swatch: a filled disc in color, plus an outer ring in the same color when
 * checked. Size changes set the center and radii that onDraw uses. Both property setters redraw
 * only when the value actually changes.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.galtenor.kxqp.community.helper.DisplayUtils
import kotlin.math.min

class ColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var innerRadius = 0f

    /**
     * One paint serves both shapes, so onDraw sets its style before each circle.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var innerRatio = 0.8f
    private var strokeWidth = DisplayUtils.dpToPx(1f).toFloat()
    var color: Int = 0
        set(value) {
            if (field == value) {
                return
            }
            field = value
            paint.color = value
            invalidate()
        }
    var checked: Boolean = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            invalidate()
        }

    init {
        paint.strokeWidth = strokeWidth
        paint.color = color
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        // The radius is half the smaller side minus the stroke width, which leaves room for the
        // ring's stroke. Example: 40 by 30 px with a 3 px stroke gives radius 12 and inner radius
        // 9.6.
        radius = min(centerX, centerY) - strokeWidth
        innerRadius = radius * innerRatio
    }

    override fun onDraw(canvas: Canvas) {
        if (checked) {
            paint.style = Paint.Style.STROKE
            canvas.drawCircle(centerX, centerY, radius, paint)
        }
        paint.style = Paint.Style.FILL
        canvas.drawCircle(centerX, centerY, innerRadius, paint)
    }
}
