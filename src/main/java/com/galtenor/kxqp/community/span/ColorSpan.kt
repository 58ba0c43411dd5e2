/*
 * Draws a span of text in one fixed colour while reporting the width the paint measures for it, so
 * layout spacing matches plain text.
 */
package com.galtenor.kxqp.community.span

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

class ColorSpan(private val textColor: Int = 0xFF0081FF.toInt()) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return paint.measureText(text, start, end).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // The paint is shared with the rest of the line, so its colour is saved, swapped only for
        // this draw, then restored.
        paint.color.let {
            paint.color = textColor
            canvas.drawText(text, start, end, x, y.toFloat(), paint)
            paint.color = it
        }
    }
}
