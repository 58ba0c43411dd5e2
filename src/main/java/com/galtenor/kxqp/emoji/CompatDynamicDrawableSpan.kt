/*
 * A ReplacementSpan that draws a subclass-made drawable inline in text. getSize reports the
 * drawable's width and fits the line's font metrics to its height. draw places the drawable by the
 * chosen vertical alignment and raises it by verticalOffset on deep lines. Both methods go through
 * getDrawable, which caches the drawable behind a weak reference and calls createDrawable again
 * after it is collected. The drawable's bounds must therefore be set by createDrawable.
 */
package com.galtenor.kxqp.emoji

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import androidx.annotation.IntDef

import java.lang.ref.WeakReference

abstract class CompatDynamicDrawableSpan(@AlignmentType private val verticalAlignment: Int) : ReplacementSpan() {

    @IntDef(ALIGN_BOTTOM, ALIGN_BASELINE, ALIGN_CENTER)
    @Retention(AnnotationRetention.SOURCE)
    annotation class AlignmentType

    /**
     * Held weakly so the drawable can be collected; getDrawable rebuilds it on next use.
     */
    private var cachedDrawable: WeakReference<Drawable>? = null

    var verticalOffset = 0f

    abstract fun createDrawable(): Drawable?

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Without a drawable, the span takes no width.
        val d = getDrawable() ?: return 0
        val rect = d.bounds

        // Puts the whole drawable above the baseline. For example, bounds bottom 48 gives ascent
        // and top -48, and descent and bottom 0.
        fm?.let {
            it.ascent = -rect.bottom
            it.descent = 0
            it.top = it.ascent
            it.bottom = 0
        }

        // bounds.right equals the width only when bounds.left is 0.
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = getDrawable() ?: return

        // save and restore keep this translate from affecting later drawing on the canvas.
        canvas.save()
        // ALIGN_CENTER example: top 0, bottom 60 and drawable height 40 give 0 + 30 - 20 = 10.
        // Unknown values fall back to bottom alignment.
        val transY = when (verticalAlignment) {
            ALIGN_BOTTOM -> bottom - d.bounds.bottom
            ALIGN_BASELINE -> bottom - d.bounds.bottom - paint.fontMetricsInt.descent
            ALIGN_CENTER -> (top + (bottom - top) / 2 - (d.bounds.height() / 2))
            else -> bottom - d.bounds.bottom
        }
        // verticalOffset lifts the drawable only when the line reaches more than 20px below the
        // baseline y.
        val transY2 = if (bottom - y > 20) {
            verticalOffset
        } else {
            0f
        }
        canvas.translate(x, transY - transY2)
        d.draw(canvas)
        canvas.restore()
    }

    private fun getDrawable(): Drawable? {
        var d = cachedDrawable?.get()
        if (d == null) {
            d = createDrawable()
            cachedDrawable = WeakReference(d)
        }
        return d
    }

    companion object {

        const val ALIGN_BOTTOM = 0

        const val ALIGN_BASELINE = 1

        const val ALIGN_CENTER = 2
    }

}
