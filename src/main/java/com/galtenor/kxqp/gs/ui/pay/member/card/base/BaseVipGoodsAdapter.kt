/*
 * Base RecyclerView adapter for VIP goods that keeps its own item list and leaves the layout and
 * binding to subclasses. Full binds call bindItemView. Selection changes set each item's selected
 * flag and notify only the affected rows with a "selected" payload, so those rows go through
 * bindPayload instead of a full rebind. setData and updateData replace the whole list and refresh
 * every row.
 */
package com.galtenor.kxqp.gs.ui.pay.member.card.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galtenor.kxqp.gs.ui.pay.member.card.VipGoodsItem
import com.galtenor.kxqp.gs.util.StringUtils

/**
 * @Description: VipGoods Adapter基类，封装 Payload 机制
 */
abstract class BaseVipGoodsAdapter : RecyclerView.Adapter<BaseVipGoodsAdapter.VipGoodsViewHolder>() {

    /**
     * Backing list for every bind and selection method; getData returns this same list, and the
     * selection methods change the stored items' selected flags in place.
     */
    protected val goodsItems = mutableListOf<VipGoodsItem>()

    /**
     * 获取RecyclerView Item Layout ID
     */
    protected abstract fun getLayoutResId(): Int

    /**
     * 绑定数据到 View
     */
    protected abstract fun bindItemView(view: View, item: VipGoodsItem, position: Int)

    /**
     * 局部刷新逻辑
     */
    protected abstract fun bindPayload(view: View, position: Int, payload: String)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipGoodsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutResId(), parent, false)
        return VipGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: VipGoodsViewHolder, position: Int) {
        bindItemView(holder.itemView, goodsItems[position], position)
    }

    /**
     * Empty payloads mean a full rebind, which the base adapter routes to the two-argument
     * onBindViewHolder; otherwise each String payload goes to bindPayload and other payload types
     * are skipped.
     */
    override fun onBindViewHolder(holder: VipGoodsViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            for (payload in payloads) {
                if (payload is String) {
                    try {
                        bindPayload(holder.itemView, position, payload)
                    } catch (e: Exception) {
                        // 忽略局部刷新中的异常
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = goodsItems.size

    /**
     * 更新数据 (全量刷新)
     */
    fun updateData(data: List<VipGoodsItem>) {
        setData(data)
    }

    /**
     * 切换选中状态
     * @return 是否发生了选中变更
     */
    fun toggleSelection(itemId: String): Boolean {
        if (StringUtils.isEmpty(itemId)) return false
        // 寻找要选中的项
        val targetIndex = goodsItems.indexOfFirst { it.id == itemId }
        if (targetIndex == -1) return false

        // 将其他已选中的取消选中
        goodsItems.forEachIndexed { index, item ->
            if (index != targetIndex && item.selected) {
                item.selected = false
                notifyItemChanged(index, "selected")
            }
        }

        // 切换目标状态或选中目标
        val target = goodsItems[targetIndex]
        target.selected = !target.selected
        notifyItemChanged(targetIndex, "selected")
        return true
    }

    /**
     * 设置数据
     */
    fun setData(list: List<VipGoodsItem>?) {
        // A null list keeps the current items, while an empty list clears them.
        if (list == null) return
        goodsItems.clear()
        goodsItems.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 获取数据
     */
    fun getData(): List<VipGoodsItem> = goodsItems

    /**
     * 清空选中状态
     */
    fun clearSelection() {
        goodsItems.forEachIndexed { index, item ->
            if (item.selected) {
                item.selected = false
                notifyItemChanged(index, "selected")
            }
        }
    }

    /**
     * 根据 id 选中
     */
    fun selectById(itemId: String) {
        // An id that matches no item deselects every row; only rows whose flag actually changes
        // are notified.
        goodsItems.forEachIndexed { index, item ->
            val shouldSelect = itemId == item.id
            if (item.selected != shouldSelect) {
                item.selected = shouldSelect
                notifyItemChanged(index, "selected")
            }
        }
    }

    class VipGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
