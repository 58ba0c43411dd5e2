/*
 * Replaces RecyclerView's overscroll edge effects with ones whose draw paints nothing and returns
 * false, so no glow is drawn at any edge; the factory is set in init, before any effect is
 * created.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

class FadingEdgeRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null) : RecyclerView(context, attrs) {

    init {
        edgeEffectFactory = FadingEdgeFactory()
    }

    private class FadingEdgeFactory : EdgeEffectFactory() {
        override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
            return FadingEdgeEffect(view.context)
        }

        class FadingEdgeEffect(context: Context) : EdgeEffect(context) {
            override fun draw(canvas: Canvas): Boolean {
                // 不绘制任何效果，直接返回 false
                return false
            }
        }
    }
}
