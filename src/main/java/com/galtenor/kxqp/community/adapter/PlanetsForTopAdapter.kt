/*
 * Shows Community items in a loading-state list. Each row has an icon, a name, a formatted hot
 * count and a top area whose tint follows the item's checked flag. The diff callback treats items
 * with the same id as the same row and redraws a row when the items are not equal. Taps pass
 * through ClickGuard first. A tap on the top area goes to the base adapter's itemClickListener
 * with the position and item, and a tap on the icon, name or hot text opens the detail screen for
 * the item's id. Both click paths look up the item by adapterPosition when the tap happens, so
 * they act on the row as it is now.
 */
package com.galtenor.kxqp.community.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.Cancellable
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.ui.CommunityDetailActivity

/**
 * 描述：置顶星球列表Adapter
 */
open class PlanetsForTopAdapter :
        LoadingStateAdapter<Community>(
                object : LoadingStateAdapter.PayloadItemCallback<Community>() {
                    override fun areItemsTheSame(oldItem: Community, newItem: Community): Boolean {
                        return oldItem.id == newItem.id
                    }

                    override fun areContentsTheSame(oldItem: Community, newItem: Community): Boolean {
                        return oldItem == newItem
                    }
                }
        ) {

    // Tints are built once per adapter and shared by every holder, so binding never parses colors
    // per row.
    private val checkedBgTint = ColorStateList.valueOf(Color.parseColor("#1A10B8A1"))
    private val uncheckedBgTint = ColorStateList.valueOf(Color.parseColor("#F5F5F5"))
    private val checkedIndicatorTint = ColorStateList.valueOf(Color.parseColor("#10B8A1"))
    private val uncheckedIndicatorTint = ColorStateList.valueOf(Color.parseColor("#333333"))


    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): LoadingStateViewHolder {
        return PlanetForTopViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_planet_for_top,
                        parent,
                        false
                )
        )
    }

    inner class PlanetForTopViewHolder(itemView: View) : LoadingStateViewHolder(itemView),
            View.OnClickListener {

        /**
         * Holds the Cancellable from the most recent bind, and each bind replaces it.
         */
        private var request: Cancellable? = null

        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val hotView: TextView = itemView.findViewById(R.id.tv_hot)

        private val topView: View = itemView.findViewById(R.id.v_top)
        private val topStateView: View = itemView.findViewById(R.id.v_top_state)

        /**
         * All four views share this holder as their listener, and onClick tells them apart by
         * identity.
         */
        init {
            topView.setOnClickListener(this)
            iconView.setOnClickListener(this)
            nameView.setOnClickListener(this)
            hotView.setOnClickListener(this)
        }

        override fun bindData(position: Int) {
            // If getItem gives null, the block is skipped and the views keep whatever they showed
            // before.
            getItem(position)?.run {
                val context = itemView.context
                request = ImageLoader.with(context)
                        .load(icon)
                        .placeholder(R.drawable.default_banner_ic)
                        .into(iconView)

                nameView.text = name

                // The string resource is used as a format pattern, with hot as its only argument.
                hotView.text = String.format(context.getString(R.string.community_hot), hot)

                // Both views are set in each branch because holders are recycled; otherwise a
                // reused row would keep the previous item's tint.
                if (checked) {
                    topView.backgroundTintList = checkedBgTint
                    topStateView.backgroundTintList = checkedIndicatorTint
                } else {
                    topView.backgroundTintList = uncheckedBgTint
                    topStateView.backgroundTintList = uncheckedIndicatorTint
                }
            }
        }

        override fun onClick(v: View) {
            // Tracker is called before the fast-click check, so clicks that are then dropped are
            // still reported.
            Tracker.onClick(v)
            if (ClickGuard.isFastClick(v)) {
                return
            }
            when (v) {
                topView -> {
                    // The position is read once, so the listener gets the same index that was used
                    // to look up the item.
                    val position = adapterPosition
                    getItem(position)?.run {
                        itemClickListener?.onClick(position, this)
                    }
                }
                iconView, nameView, hotView -> {
                    getItem(adapterPosition)?.run {
                        CommunityDetailActivity.start(itemView.context, id)
                    }
                }
            }
        }
    }
}
