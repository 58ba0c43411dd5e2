/*
 * Sets up a grid RecyclerView decoration. It adds a bottom gap of topSpace dp (default 8) under
 * every item and draws a thin light-gray line under every fourth attached child. Lines span from
 * the left padding to the width minus the right padding minus 8dp.
 */
package com.galtenor.kxqp.gs.ui.abtestap

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.gs.util.DensityUtil

class FirstDecoration constructor(
    private val context: Context,
    topSapce:Int = 8
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        color = Color.parseColor("#fff5f5f5")
    }


    private var topSpace = topSapce

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            val startx = parent.paddingLeft + 0f
            val endx = parent.width - parent.paddingRight + 0f - DensityUtil.dipToPx(context, 8f)
            val spanCount = layoutManager.spanCount
            val childCount = parent.childCount
            // The index counts attached child views, not adapter positions, so lines follow
            // children 0, 4, 8 and so on on screen. The range includes childCount itself, where
            // getChildAt returns null and the ?.apply draws nothing.
            for (i in 0..childCount) {
                if (i % 4 == 0) {
                    val childAt = parent.getChildAt(i)
                    childAt?.apply {
                        // Example at density 2: a child with top 100px and height 200px gives top
                        // = 100 + 200 + 10 = 310 and bottom = 311, a 1px line.
                        val top = childAt.top + childAt.height + DensityUtil.dipToPx(context, 5f)
                        val bottom = top + DensityUtil.dipToPx(context, 0.5f)
                        val rectF = RectF(startx, top + 0f, endx, bottom + 0f)
                        c.drawRect(rectF, paint)
                    }
                }
            }
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Applied to every item, so each one reserves topSpace dp below itself.
        outRect.bottom = DensityUtil.dipToPx(context, topSpace + 0f)
    }
}
