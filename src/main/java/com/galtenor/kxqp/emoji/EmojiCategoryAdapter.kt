/*
 * Tab adapter for emoji categories. Each tab shows a background when it is the selected one, and
 * an icon. The icon is a fixed history drawable for the history category and the loaded cover
 * image otherwise. Items, clicks and selection come from BaseEmojiCategoryAdapter.
 */
package com.galtenor.kxqp.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader

class EmojiCategoryAdapter : BaseEmojiCategoryAdapter<EmojiCategory>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createCategoryHolder(parent, viewType)
    }

    /**
     * Returns the base holder type, which onBindViewHolder and bindHolder cast to.
     */
    fun createCategoryHolder(parent: ViewGroup, viewType: Int): BaseEmojiCategoryAdapter<EmojiCategory>.BaseEmojiCategoryViewHolder {
        return EmojiCategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emoji_category, parent, false))
    }

    inner class EmojiCategoryViewHolder(itemView: View) : BaseEmojiCategoryAdapter<EmojiCategory>.BaseEmojiCategoryViewHolder(itemView) {

        private val background = itemView.findViewById<View>(R.id.vBackground)
        private val icon = itemView.findViewById<ImageView>(R.id.ivEmoji)

        override fun bindItem(position: Int, item: EmojiCategory?) {
            bindCategory(position, item)
        }

        fun bindCategory(position: Int, category: EmojiCategory?) {
            // Read on every bind. Changing selectedPosition refreshes the old and new rows, so
            // only those two tabs rebind.
            background.visibility = if (selectedPosition == position) View.VISIBLE else View.INVISIBLE
            // A null category is not treated as history, so it goes to the image load with a null
            // cover.
            if (category?.isHistory() == true) {
                icon.setImageResource(R.drawable.ic_history_emoji)
            } else {
                ImageLoader.with(itemView.context)
                        .load(category?.cover)
                        .placeholder(R.drawable.loading)
                        .into(icon)
            }
        }
    }
}
