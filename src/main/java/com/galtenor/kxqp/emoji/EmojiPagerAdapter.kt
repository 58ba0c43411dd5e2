/*
 * Emoji pager adapter with one page per category. Each page holds a grid RecyclerView whose
 * EmojiAdapter shows the category's emojis, plus a text that appears when there are none. Clicks
 * in any page go through ForwardingEmojiListener to this adapter's listener, which also records
 * them in history. getHistoryPosition and getEmptyPosition tell callers whether page 0 is history
 * and which page to show when history is empty. Assigning categories does not notify, so callers
 * must refresh the adapter.
 */
package com.galtenor.kxqp.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.ggspace.main.R

class EmojiPagerAdapter : BaseEmojiPagerAdapter<RecyclerView.ViewHolder>() {

    var categories: List<EmojiCategory>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createPagerHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return bindPagerHolder(holder as EmojiViewHolder, position)
    }

    override fun getItemCount(): Int {
        return categories?.size ?: 0
    }

    /**
     * Example: with 5 categories and empty history at page 0, this returns min(1, 5) = 1. If
     * history has emojis or page 0 is not history, it returns -1.
     */
    override fun getEmptyPosition(): Int {
        val category = getCategory(0)
        if (category?.isHistory() == true) {
            // isEmpty() != false is true both for an empty list and for a null one.
            if (category.getEmojis()?.isEmpty() != false) {
                return Math.min(1, itemCount)
            }
        }
        return -1
    }

    override fun getHistoryPosition(): Int {
        val category = getCategory(0)
        if (category?.isHistory() == true) {
            return 0
        }

        return -1
    }

    fun createPagerHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        return EmojiViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emoji_pager, parent, false))
    }

    fun bindPagerHolder(holder: EmojiViewHolder, position: Int) {
        holder.bindCategory(position, getCategory(position))
    }

    private fun getCategory(position: Int): EmojiCategory? {
        return if (position in 0 until (categories?.size ?: 0)) {
            categories?.get(position)
        } else {
            null
        }
    }

    inner class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_emoji)
        private val emptyView = itemView.findViewById<TextView>(R.id.tv_empty)

        init {
            // Span count 1 is only a starting value; bindCategory sets the category's count.
            recyclerView.layoutManager = GridLayoutManager(itemView.context, 1)
        }

        fun bindCategory(position: Int, category: EmojiCategory?) {
            // A null category or 0 columns becomes 1, so the span count is at least 1.
            val columns = maxOf(1, category?.columns ?: 0)
            // A page keeps its EmojiAdapter while the column count matches. It gets a new one when
            // a recycled page is bound to a category with a different count, for example 8 -> 4.
            // The cast holds because only EmojiAdapter is ever set here.
            if (recyclerView.adapter == null || (recyclerView.adapter as EmojiAdapter).columns != columns) {

                recyclerView.adapter = EmojiAdapter(columns).also {
                    // ForwardingEmojiListener reads listener at click time, so a listener set
                    // later on this adapter still reaches every page.
                    it.listener = ForwardingEmojiListener(this@EmojiPagerAdapter)
                }
            }

            // For the history page this reads EmojiManager's recent emojis on each bind.
            val emojis = category?.getEmojis()
            (recyclerView.adapter as EmojiAdapter).setItems(emojis)
            (recyclerView.layoutManager as GridLayoutManager).let {
                // Keeps the grid's span count in step with the column count when a recycled page
                // changes category.
                if (it.spanCount != columns) {
                    it.spanCount = columns
                }
            }

            val v = if (emojis.isNullOrEmpty()) View.VISIBLE else View.GONE
            // Visibility is set only when it changes. The text is picked when the view turns
            // visible: no_history_emoji for the history page, no_emoji otherwise.
            if (emptyView.visibility != v) {
                emptyView.visibility = v
                if (v == View.VISIBLE) {
                    emptyView.setText(if (category?.isHistory() == true) R.string.no_history_emoji else R.string.no_emoji)
                }
            }
        }
    }


}
