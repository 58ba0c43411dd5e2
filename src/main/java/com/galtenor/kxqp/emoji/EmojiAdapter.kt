/*
 * Grid adapter that loads each emoji's value into an image through ImageLoader and reports taps to
 * listener. setItems replaces the list and rebinds every row. Binding and clicks look items up
 * through getEmoji, which returns null outside the list. EmojiPagerAdapter compares columns to
 * decide whether a page can keep this adapter.
 */
package com.galtenor.kxqp.emoji

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader

class EmojiAdapter(val columns: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: EmojiClickListener? = null

    private var items: List<Emoji>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createEmojiHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createEmojiHolder, so the cast to EmojiViewHolder holds.
        return bindEmojiHolder(holder as EmojiViewHolder, position)
    }

    fun setItems(items: List<Emoji>?) {
        this.items = items
        // No per-item diff is computed; every row is redrawn.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun createEmojiHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        // Passing the parent with attachToRoot false keeps the layout params of item_emoji_normal
        // without adding the view yet.
        return EmojiViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_emoji_normal, parent, false))
    }

    fun bindEmojiHolder(holder: EmojiViewHolder, position: Int) {
        holder.bindEmoji(position, getEmoji(position))
    }

    private fun getEmoji(position: Int): Emoji? {
        return if (position in 0 until (items?.size ?: 0)) {
            items?.get(position)
        } else {
            null
        }
    }

    inner class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up once per holder, so binds don't search the view tree again.
         */
        private val icon = itemView.findViewById<ImageView>(R.id.ivEmoji)

        init {
            itemView.setOnClickListener { handleClick(this, this@EmojiAdapter, it) }
        }

        private fun handleClick(holder: EmojiViewHolder, adapter: EmojiAdapter, v: View) {
            // adapterPosition is -1 if the row was removed before the click ran. There is no emoji
            // then, and the listener is not called.
            val position = holder.adapterPosition
            adapter.getEmoji(position)?.let { adapter.listener?.onEmojiClicked(it) }
        }

        fun bindEmoji(position: Int, item: Emoji?) {
            ImageLoader
                    .with(itemView.context)
                    .load(item?.value)
                    .error(R.drawable.default_icon_v1)
                    .into(icon)
        }
    }


}
