/*
 * Shows Community entries with an icon and a name. An entry flagged isMore is drawn with a fixed
 * more icon and its top group hidden, and any other entry loads its icon and shows the group. The
 * ListAdapter matches entries by id and compares their content by equality. Each holder remembers
 * the Community it was last bound to. A tap anywhere on the row, once ClickGuard allows it,
 * reports adapterPosition and that Community to listener.
 */
package com.galtenor.kxqp.community.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.Community

class RecentlyPlanetsForTopAdapter :
        ListAdapter<Community, RecentlyPlanetsForTopAdapter.TopPlanetsViewHolder>(object :
                LoadingStateAdapter.PayloadItemCallback<Community>() {
            override fun areContentsTheSame(oldItem: Community, newItem: Community): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Community, newItem: Community): Boolean {
                return oldItem.id == newItem.id
            }
        }) {

    // Set by the caller; while it is null, row taps do nothing.
    var listener: OnItemClickListener2<Community>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopPlanetsViewHolder {
        return TopPlanetsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recently_planets_for_top, parent, false))
    }

    override fun onBindViewHolder(holder: TopPlanetsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class TopPlanetsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val topGroup: Group = itemView.findViewById(R.id.gp_top)
        /**
         * Cached at bind, so a tap reports the bound item without a getItem lookup; it is null
         * until the first bind.
         */
        private var community: Community? = null

        init {
            itemView.setOnClickListener { onItemClick(it) }
        }

        private fun onItemClick(view: View) {
            if (ClickGuard.isFastClick(view)) {
                return
            }
            // Passes the cached Community, which may be null if the holder was never bound.
            listener?.onClick(adapterPosition, community)
        }

        fun bind(community: Community) {
            this.community = community
            nameView.text = community.name
            // Visibility is set in both branches because a recycled more-row reused for a normal
            // entry would otherwise keep its group hidden.
            if (community.isMore) {
                topGroup.visibility = View.GONE
                iconView.setImageResource(R.drawable.ic_recently_planets_more)
            } else {
                topGroup.visibility = View.VISIBLE
                ImageLoader.with(itemView.context)
                        .load(community.icon)
                        .placeholder(R.drawable.default_banner_ic)
                        .into(iconView)
            }
        }

    }
}
