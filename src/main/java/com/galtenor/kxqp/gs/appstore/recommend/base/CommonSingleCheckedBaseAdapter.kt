/*
 * Single-select adapter that tracks one checked index in checkedPosition while each item also
 * carries its own flag. A click goes through setCheckedPosition, which clears the old item, sets
 * the new one and requests rebinds. convert routes each bound row to onItemChecked, which reports
 * checked rows to the optional listener. setNewData resets the index to -1 after the list is
 * replaced.
 */
package com.galtenor.kxqp.gs.appstore.recommend.base

import android.content.Context

import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.appstore.recommend.listener.OnItemClickListener2

/**
 * @Desc: 实现了只允许选中一个的适配器
 */
abstract class CommonSingleCheckedBaseAdapter<T : Checkable2>(
    context: Context, data: List<T>, openLoadMore: Boolean
) : CommonBaseAdapter<T>(context, data, openLoadMore) {
    interface ItemCheckListener<T> {
        fun onItemChecked(holder: ViewHolder, t: T, position: Int)
    }

    private var itemCheckListener: ItemCheckListener<T>? = null
    /**
     * -1 means nothing is checked; the getters treat any value outside 0 until dataCount the same
     * way.
     */
    private var checkedPosition = -1

    init {
        // A click flips the items' flags and moves checkedPosition at once; the rebound rows
        // then reach onItemChecked.
        mItemClickListener = OnItemClickListener2 { holder, t, position ->
            run {
                setCheckedPosition(position)
            }
        }
    }

    override fun convert(holder: ViewHolder, t: T, position: Int) {
        onItemChecked(holder, t, position)
    }

    fun setItemCheckListener(listener: ItemCheckListener<T>?) {
        itemCheckListener = listener
    }

    protected open fun onItemChecked(holder: ViewHolder, t: T, position: Int) {
        if (t.isChecked()) {
            // Re-syncs the index from bound data, so an item that arrives already checked after
            // setNewData becomes the selection once its row is bound.
            checkedPosition = position
            itemCheckListener?.onItemChecked(holder, t, position)
        }
    }

    override fun setNewData(datas: MutableList<T>?) {
        // Copies the elements into a new list before passing it on, and a null argument becomes an
        // empty list.
        val newDatas = mutableListOf<T>()
        datas?.let { newDatas.addAll(it) }
        super.setNewData(newDatas)
        checkedPosition = -1
    }

    /**
     * 设置保存在列表中的位置
     */
    fun setCheckedPosition(position: Int) {
        // checkedPosition is updated here, before the rebind triggered by
        // notifyItemChanged.
        if (checkedPosition != position) {
            //取消旧Item的选中状态
            if (checkedPosition in 0 until dataCount) {
                getData(checkedPosition).check(false)
                notifyItemChanged(checkedPosition)
            }
            if (position in 0 until dataCount) {
                getData(position).check(true)
                notifyItemChanged(position)
            }
            checkedPosition = position
        }
    }

    /**
     * 获取选中的位置
     */
    fun getCheckedPosition(): Int {
        return checkedPosition
    }

    /**
     * 获取选中的item
     */
    fun getCheckedItem(): T? {
        return if (checkedPosition in 0 until dataCount) {
            getData(checkedPosition)
        } else {
            null
        }
    }

}
