/*
 * Paints the text with a two-colour linear gradient whose endpoints come from XML attributes read
 * once in the constructor. The shader is rebuilt from the new width and height on every size
 * change, because the gradient coordinates are in pixels. If both colours resolve to 0, no shader
 * is set and the text draws normally.
 */
package com.galtenor.kxqp.im.widgets

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.mibelor.ggspace.main.R

class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    companion object

    /**
     * Defaults are 0 when the attribute is absent. A colour of 0 counts as "unset" in
     * onSizeChanged.
     */
    private var startColor = 0
    private var endColor = 0
    /**
     * 0–7 select one of eight gradient axes; any other value falls back to the value 0 case.
     */
    private var direction = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.GradientTextView).apply {
            startColor = getColor(R.styleable.GradientTextView_gtv_startColor, 0)
            endColor = getColor(R.styleable.GradientTextView_gtv_endColor, 0)
            direction = getInt(R.styleable.GradientTextView_gtv_direction, 0)
            // The TypedArray must be recycled after the last read, so all three values are copied
            // into fields first.
            recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (startColor != 0 || endColor != 0) {
            // The first point gets startColor. For example, 2 with w=200 runs from (200,0) to
            // (0,0), right to left. 4–7 run along the diagonals. CLAMP repeats the end colours
            // beyond the endpoints.
            paint.shader = when (direction) {
                0 -> LinearGradient(0f, 0f, w.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
                1 -> LinearGradient(0f, 0f, 0f, h.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
                2 -> LinearGradient(w.toFloat(), 0f, 0f, 0f, startColor, endColor, Shader.TileMode.CLAMP)
                3 -> LinearGradient(0f, h.toFloat(), 0f, 0f, startColor, endColor, Shader.TileMode.CLAMP)
                4 -> LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
                5 -> LinearGradient(w.toFloat(), 0f, 0f, h.toFloat(), startColor, endColor, Shader.TileMode.CLAMP)
                6 -> LinearGradient(0f, h.toFloat(), w.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
                7 -> LinearGradient(w.toFloat(), h.toFloat(), 0f, 0f, startColor, endColor, Shader.TileMode.CLAMP)
                else -> LinearGradient(0f, 0f, w.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
            }
        }
    }
}
