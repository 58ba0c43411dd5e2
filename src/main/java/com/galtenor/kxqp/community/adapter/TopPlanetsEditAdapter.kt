/*
 * Lists the pinned Community entries for editing. Real entries show a delete control, while
 * entries flagged isTopPlaceholder show a placeholder image and no delete control. As an
 * ItemMoveListener, canMove checks the indices, refuses any move that involves a placeholder,
 * builds a reordered copy, submits it and reports the new order through
 * OnEditListener.onOrderChanged. Delete taps only report the bound Community through
 * onItemDeleted, and the adapter does not remove it. submitList copies any non-null list it is
 * given before passing it on.
 */
package com.galtenor.kxqp.community.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.listerner.ItemMoveListener
import com.galtenor.kxqp.community.model.entity.Community

import java.util.Collections

/**
 * 描述：用于编辑置顶星球列表的Adapter
 */
class TopPlanetsEditAdapter :
        ListAdapter<Community, TopPlanetsEditAdapter.TopPlanetsEditViewHolder>(object :
                LoadingStateAdapter.PayloadItemCallback<Community>() {
            override fun areContentsTheSame(oldItem: Community, newItem: Community): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Community, newItem: Community): Boolean {
                return oldItem.id == newItem.id
            }
        }), ItemMoveListener {

    // While it is null, reorders still apply but are not reported, and delete taps do nothing.
    var listener: OnEditListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopPlanetsEditViewHolder {
        return TopPlanetsEditViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_top_planets_edit, parent, false))
    }

    override fun onBindViewHolder(holder: TopPlanetsEditViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class TopPlanetsEditViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val deleteView: View = itemView.findViewById(R.id.v_top_del)
        /**
         * Set at bind, so a delete tap reports the entry this holder currently shows.
         */
        private var community: Community? = null

        init {
            deleteView.setOnClickListener { onDeleteClick(it) }
        }

        private fun onDeleteClick(view: View) {
            if (ClickGuard.isFastClick(view)) {
                return
            }
            community?.let {
                listener?.onItemDeleted(it)
            }
        }

        fun bind(community: Community) {
            this.community = community
            nameView.text = community.name
            // Visibility is set in both branches so a recycled holder never keeps the delete
            // control state of its previous entry.
            if (community.isTopPlaceholder) {
                deleteView.visibility = View.GONE
                iconView.setImageResource(R.drawable.ic_top_planet_placeholder)
            } else {
                deleteView.visibility = View.VISIBLE
                ImageLoader.with(itemView.context)
                        .load(community.icon)
                        .placeholder(R.drawable.default_banner_ic)
                        .into(iconView)
            }
        }

    }

    // Returns true only when the move was applied and submitted. It returns false for out-of-range
    // indices or when either end is a placeholder.
    override fun canMove(from: Int, to: Int): Boolean {
        if (from < 0 || from >= currentList.size ||
                to < 0 || to >= currentList.size) {
            return false
        }
        // A placeholder can neither be dragged nor be dropped onto, so placeholders keep their
        // positions.
        if (currentList[from].isTopPlaceholder || currentList[to].isTopPlaceholder) {
            return false
        }
        // currentList is read-only, so the swaps work on a copy. For example, [A,B,C,D] with from
        // 0 and to 2 swaps (0,1) and then (1,2) to give [B,C,A,D]. With from 3 and to 1 it swaps
        // (3,2) and then (2,1) to give [A,D,B,C].
        val newList = ArrayList(currentList)
        // 交换相邻元素位置，实现拖动效果
        if (from < to ) {
            (from until to).forEach { i ->
                Collections.swap(newList, i, i + 1)
            }
        } else {
            (to + 1..from).reversed().forEach { i ->
                Collections.swap(newList, i, i - 1)
            }
        }
        // The submitted list runs through the override below and is copied again, so later changes
        // to newList do not reach the adapter's list.
        submitList(newList)
        listener?.onOrderChanged(newList)
        return true
    }

    // Passing a fresh instance matters because ListAdapter ignores a submit of the same list
    // object it already holds. Without the copy, a caller that changed and resubmitted its own
    // list would see no update.
    override fun submitList(list: MutableList<Community>?) {
        super.submitList(list?.let { ArrayList(it) } )
    }

    interface OnEditListener {
        /**
         * JvmSuppressWildcards makes Java implementations see List<Community> instead of List<?
         * extends Community>.
         */
        fun onOrderChanged(topCommunities: List<@JvmSuppressWildcards Community>)
        fun onItemDeleted(community: Community)
    }

}
