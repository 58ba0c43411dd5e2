/*
 * Shows TeamRequirementChild items as single TextView chips. A chip's background tint and selected
 * state show checked only while selectable is true. getItem is overridden to return null for
 * positions out of range, so the tap handler can pass adapterPosition straight through. bind
 * accepts null by clearing the text and drawing the chip unchecked. Taps pass through ClickGuard
 * and then reach itemClickListener with the position and the item.
 */
package com.galtenor.kxqp.community.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.TeamRequirementChild

/**
 * 描述：找队友一级属性列表Adapter
 */
class TeamRequirementChildAdapter :
        ListAdapter<TeamRequirementChild, TeamRequirementChildAdapter.RequirementItemViewHolder>(object :
                LoadingStateAdapter.PayloadItemCallback<TeamRequirementChild>() {
            override fun areItemsTheSame(
                    oldItem: TeamRequirementChild,
                    newItem: TeamRequirementChild
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                    oldItem: TeamRequirementChild,
                    newItem: TeamRequirementChild
            ): Boolean {
                return oldItem == newItem
            }
        }) {

    private val checkedTint = ColorStateList.valueOf(Color.parseColor("#1A10B8A1"))
    private val uncheckedTint = ColorStateList.valueOf(Color.parseColor("#F6F7F9"))
    // When false, every chip draws as unchecked whatever its data says. Setting it does not rebind
    // rows; each row picks it up at its next bind.
    var selectable = true

    var itemClickListener: OnItemClickListener2<TeamRequirementChild>? = null

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): RequirementItemViewHolder {
        return RequirementItemViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_team_requirement_child, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RequirementItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    // With 3 items, position -1 or 3 returns null instead of throwing, which covers
    // adapterPosition values read while no position is assigned.
    override fun getItem(position: Int): TeamRequirementChild? {
        return if (position < 0 || position >= itemCount) {
            null
        } else {
            super.getItem(position)
        }
    }

    inner class RequirementItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated layout's root must itself be a TextView, or this cast throws.
         */
        private val nameView: TextView = itemView as TextView

        init {
            itemView.setOnClickListener { onItemClick(it) }
        }

        private fun onItemClick(view: View) {
            if (ClickGuard.isFastClick(view)) {
                return
            }
            // The listener can get null as the item when adapterPosition is out of range.
            itemClickListener?.onClick(adapterPosition, getItem(adapterPosition))
        }

        fun bind(child: TeamRequirementChild?) {
            nameView.text = child?.name
            // A null child counts as unchecked. Example: with selectable false and checked true,
            // the chip draws unchecked.
            val checked = selectable && child?.checked == true
            nameView.backgroundTintList = if (checked) {
                checkedTint
            } else {
                uncheckedTint
            }
            // isSelected is set together with the tint, so the view's selected state always
            // matches the tint it shows.
            nameView.isSelected = checked
        }
    }
}
