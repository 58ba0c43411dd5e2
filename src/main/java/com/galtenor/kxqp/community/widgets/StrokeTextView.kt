/*
 * Draws outlined text by keeping a second, unattached TextView whose paint uses a black stroke and
 * painting it under this view's own text. The constructor copies gravity, size, typeface, padding
 * and text to that copy, and the setter overrides forward later changes so the two stay in step.
 * onMeasure, onLayout and setLayoutParams give the copy the same size and bounds, and onDraw
 * paints the stroke first.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view drawn on top of a black stroked copy of its own text.
 */
class StrokeTextView : AppCompatTextView {
    constructor(context: Context) : this(context, null)

    constructor(
            context: Context,
            attrs: AttributeSet?
    ) : super(context, attrs) {
        outlineView.setTextColor(Color.parseColor("#000000"))
        outlineView.gravity = this.gravity
        outlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize)
        outlineView.typeface = this.typeface
        outlineView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        outlineView.paint.apply {
            strokeWidth = 3f
            style = Paint.Style.STROKE
        }
        outlineView.text = text

    }

    /**
     * Initialized after the super constructor returns and before the secondary constructor's body
     * runs, so the body can configure it, but setters called from the super constructor see it as
     * null.
     */
    @JvmField
    val outlineView: TextView = TextView(context)

    /**
     * The stroke copy is drawn before super.onDraw, so the normal text is painted over it and only
     * the stroke's outer edge shows around the glyphs.
     */
    override fun onDraw(canvas: Canvas) {
        outlineView.draw(canvas)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        outlineView.layout(left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Re-syncs the copy if its text has drifted from this view's text and schedules a redraw;
        // measuring it with the same specs keeps both views the same size.
        if (outlineView.text == null || !outlineView.text.equals(text)) {
            outlineView.text = text
            postInvalidate()
        }
        this.outlineView.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        outlineView.layoutParams = params
    }

    // Called by the super constructor before outlineView is initialized.
    override fun setText(
            text: CharSequence?,
            type: BufferType?
    ) {
        super.setText(text, type)
        outlineView?.setText(text, type)
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)
        outlineView.textSize = size
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)
        outlineView?.typeface = tf
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        outlineView.setTextSize(unit, size)
    }
}
