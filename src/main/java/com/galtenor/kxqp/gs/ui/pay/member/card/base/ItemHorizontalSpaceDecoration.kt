/*
 * Gives every RecyclerView item the same horizontalSpace on its left and its right and no vertical
 * offset, so two neighbouring items end up 2 × horizontalSpace apart.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card.base

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 水平间隔：left、right 设置为 horizontalSpace，top、bottom 为 0
 * */
class ItemHorizontalSpaceDecoration(private val horizontalSpace: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.right = horizontalSpace
        outRect.left = horizontalSpace
        outRect.top = 0
        outRect.bottom = 0
    }
}
