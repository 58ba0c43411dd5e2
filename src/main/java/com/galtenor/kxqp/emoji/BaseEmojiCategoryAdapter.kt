/*
 * Base RecyclerView adapter for a strip of category tabs. It holds the item list and the selected
 * index. Its holders pass each click through ClickGuard, then to listener and to the holder's own
 * onItemClicked. Binding runs through bindHolder into each holder's bindItem. Subclasses supply
 * onCreateViewHolder, and it must return a BaseEmojiCategoryViewHolder because onBindViewHolder
 * casts to that type.
 */
package com.galtenor.kxqp.emoji

import android.view.View
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView

import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.helper.ClickGuard

abstract class BaseEmojiCategoryAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: OnItemClickListener2<Any?>? = null
    /**
     * Assigning items does not notify the adapter, so the caller has to refresh it.
     */
    var items: List<T>? = null
    /**
     * -1 means no selection. Setting a new value redraws only the old and new rows. For example, 2
     * -> 5 refreshes rows 2 and 5, and a -1 on either side is skipped.
     */
    var selectedPosition = -1
        set(value) {
            val old = field
            field = value
            if (old >= 0) {
                notifyItemChanged(old)
            }
            if (value >= 0) {
                notifyItemChanged(value)
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as BaseEmojiCategoryAdapter<T>.BaseEmojiCategoryViewHolder, position)
    }


    /**
     * Returns null for any index outside the list, such as -1, or when items is null.
     */
    fun getItem(position: Int): T? {
        return if (position in 0 until (items?.size ?: 0)) {
            items?.get(position)
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    abstract inner class BaseEmojiCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener { handleClick(this, this@BaseEmojiCategoryAdapter, it) }
        }

        private fun handleClick(holder: BaseEmojiCategoryViewHolder, adapter: BaseEmojiCategoryAdapter<T>, v: View) {
            if (ClickGuard.isFastClick(v)) {
                return
            }

            // adapterPosition is -1 if the row was removed before the click ran. getItem then
            // gives null, and the listener and onItemClicked still receive that null.
            val position = holder.adapterPosition
            val item = adapter.getItem(position)
            adapter.listener?.onClick(position, item)
            holder.onItemClicked(position, item)
        }

        abstract fun bindItem(position: Int, item: T?)

        fun onItemClicked(position: Int, item: T?) {
        }
    }

    @CallSuper
    open fun bindHolder(holder: BaseEmojiCategoryViewHolder, position: Int) {
        holder.bindItem(position, getItem(position))
    }

}
