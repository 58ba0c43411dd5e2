package graphics

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Builds a filled rectangle with per-corner radii (dp): top-left, top-right, bottom-right, bottom-left.
 */
class ShapeFactory private constructor(private val context: Context) {
    private val radii = FloatArray(8)
    private var color = 0

    fun setCorners(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float): ShapeFactory {
        val density = context.resources.displayMetrics.density
        val corners = floatArrayOf(topLeft, topRight, bottomRight, bottomLeft)
        for (i in corners.indices) {
            radii[i * 2] = corners[i] * density
            radii[i * 2 + 1] = corners[i] * density
        }
        return this
    }

    fun setColor(color: Int): ShapeFactory {
        this.color = color
        return this
    }

    fun build(): Drawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadii = radii
        drawable.setColor(color)
        return drawable
    }

    companion object {
        @JvmStatic
        fun create(context: Context): ShapeFactory = ShapeFactory(context)
    }
}
