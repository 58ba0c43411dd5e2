/*
 * Lists the extra article-editing actions as icon-and-title rows in a RecyclerView. The caller
 * hands over a whole list with setItems, which redraws every row, and each row's click is passed
 * to clickListener with the row's index and item. Rows are looked up by index in that list on both
 * bind and click, so the list must not change size without another setItems call.
 */
package com.galtenor.kxqp.community.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.model.entity.ArticleMoreFunc

/**
 * Desc：编辑文章更多功能
 */
class ArticleMoreFuncAdapter : RecyclerView.Adapter<ArticleMoreFuncAdapter.MoreFuncViewHolder>() {

    /**
     * Null until setItems is called; a null list yields zero rows.
     */
    private var items: List<ArticleMoreFunc>? = null
    var clickListener: OnItemClickListener2<ArticleMoreFunc>? = null

    fun setItems(items: List<ArticleMoreFunc>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MoreFuncViewHolder {
        return MoreFuncViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_article_more_func, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: MoreFuncViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemCount() = items?.size ?: 0

    private fun getItem(position: Int) = items?.get(position)

    inner class MoreFuncViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.iv_article_more_func)
        private val titleView: TextView = itemView.findViewById(R.id.tv_article_more_func)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // NO_POSITION means the row is no longer tied to a data index, for example while
                // it is being removed, so the click is dropped.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                clickListener?.onClick(position, getItem(position))
            }
        }

        fun bind(item: ArticleMoreFunc?) {
            // A null item or icon becomes resource 0, which leaves the view without an image.
            iconView.setImageResource(item?.icon ?: 0)
            titleView.setText(item?.name)
        }
    }
}
