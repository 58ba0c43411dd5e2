/*
 * Shows a list of divider images, each loaded from a string given to ImageLoader, with a
 * placeholder until the image loads. Setting items replaces the whole list and refreshes every
 * row, and a null list means zero rows. Row clicks pass the position and its string to the
 * optional listener.
 */
package com.galtenor.kxqp.community.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2

/**
 * 帖子分割线图片列表
 */
class ArticleDividersAdapter : RecyclerView.Adapter<ArticleDividersAdapter.LineViewHolder>() {
    /**
     * The setter calls notifyDataSetChanged, so there is no diffing and every visible row is
     * rebound.
     */
    var items: List<String>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var listener: OnItemClickListener2<String>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_article_divider, parent, false)
        return LineViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        holder.loadImage(getItemAt(position))
    }

    private fun getItemAt(position: Int): String? {
        // Returns null when there is no list; otherwise List.get throws for an index outside 0
        // until size.
        return items?.get(position)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    inner class LineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.findViewById(R.id.iv_article_divider)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION while the row has no valid position, for example
                // after a removal that has not yet been laid out; such clicks are ignored.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                listener?.onClick(position, getItemAt(position))
            }
        }

        /**
         * The string is passed to the loader as is, and the placeholder shows while it loads.
         */
        fun loadImage(urlOrId: String?) {
            ImageLoader.with(imageView.context)
                .load(urlOrId)
                .placeholder(R.drawable.default_banner_ic)
                .into(imageView)
        }
    }
}
