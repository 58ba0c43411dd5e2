/*
 * Shows CommunityRoleGroup names as a single-selection list, with selectedPosition as the only
 * selection state. A tap that passes ClickGuard moves the selection, and only the old and new rows
 * are rebound. Each rebind sets the name view's selected flag from the current selectedPosition.
 */
package com.galtenor.kxqp.community.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup

class PlanetIdentitiesAdapter :
    ListAdapter<CommunityRoleGroup, PlanetIdentitiesAdapter.IdentitiesViewHolder>(object :
        LoadingStateAdapter.PayloadItemCallback<CommunityRoleGroup>() {
        override fun areItemsTheSame(oldItem: CommunityRoleGroup, newItem: CommunityRoleGroup): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: CommunityRoleGroup,
            newItem: CommunityRoleGroup
        ): Boolean {
            return oldItem == newItem
        }
    }) {

    // A value of -1 means nothing is selected. The value is a position, not an id, so it is not
    // moved when submitList reorders or removes rows.
    private var selectedPosition = -1

    // An out-of-range position yields null; for example, selectedPosition 5 with 3 items gives
    // null.
    val selectedGroup: CommunityRoleGroup?
        get() = if (selectedPosition !in 0 until itemCount) null else getItem(selectedPosition)

    // Selecting the current position again does nothing; passing -1 clears the selection and
    // rebinds only the old row.
    fun setSelectedPosition(position: Int) {
        if (selectedPosition == position) {
            return
        }
        val oldPosition = selectedPosition
        selectedPosition = position
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition)
        }
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    inner class IdentitiesViewHolder : RecyclerView.ViewHolder {
        private val nameView: TextView

        constructor(itemView: View) : super(itemView) {
            nameView = itemView.findViewById(R.id.tv_name)
            itemView.setOnClickListener { v: View ->
                onItemClick(this@PlanetIdentitiesAdapter, this@IdentitiesViewHolder, v)
            }
        }

        fun bindPosition(position: Int) {
            val item = getItem(position)
            if (item == null) return
            nameView.isSelected = position == selectedPosition
            nameView.text = item.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IdentitiesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_planet_identities, parent, false)
        return IdentitiesViewHolder(view)
    }

    override fun onBindViewHolder(holder: IdentitiesViewHolder, position: Int) {
        holder.bindPosition(position)
    }

    companion object {
        private fun onItemClick(
            adapter: PlanetIdentitiesAdapter,
            holder: IdentitiesViewHolder,
            v: View
        ) {
            if (ClickGuard.isFastClick(v)) {
                return
            }
            // A holder with no position gives -1 here, which clears the selection instead of
            // selecting a row.
            adapter.setSelectedPosition(holder.adapterPosition)
        }
    }
}
