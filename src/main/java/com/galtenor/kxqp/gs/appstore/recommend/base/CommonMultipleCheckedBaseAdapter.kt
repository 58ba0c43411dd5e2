/*
 * Multi-select adapter that keeps the checked state inside each item rather than in the adapter,
 * so toggling and querying both go through getData on the current data.
 */
package com.galtenor.kxqp.gs.appstore.recommend.base

import android.content.Context

/**
 * @Desc: 支持多选的适配器
 */
abstract class CommonMultipleCheckedBaseAdapter<T : Checkable2>(
    context: Context, data: List<T>, openLoadMore: Boolean
) :
    CommonBaseAdapter<T>(context, data, openLoadMore) {

    /**
     * 切换position处的选中状态
     */
    fun toggleChecked(position: Int) {
        // Positions outside 0 until dataCount are ignored, and nothing is rebound.
        if (position in 0 until dataCount) {
            val item = getData(position)
            item.check(!item.isChecked())
            notifyItemChanged(position)
        }
    }

    /**
     * 判断position对应的item的是否选中
     */
    fun isCheckedAt(position: Int): Boolean {
        return if (position in 0 until dataCount) getData(position).isChecked() else false
    }

    /**
     * 获取选中的列表
     */
    fun getCheckedItems(): List<T> {
        val items = mutableListOf<T>()
        // Scans every item on each call, so the cost grows with dataCount; the result keeps list
        // order and is empty when nothing is checked.
        for (i in 0 until dataCount) {
            with(getData(i)) {
                if (isChecked()) {
                    items.add(this)
                }
            }
        }
        return items
    }

}
