/*
 * Lists communities as selectable rows and keeps one selected position, which tints its row and
 * marks its name view selected. A tap first moves the selection, then reports the tapped position
 * and its community to the item click listener. A change of selection refreshes only the old and
 * the new row, and bindData draws the highlight by comparing each position with selectedPosition.
 * Rows are matched by community id and redrawn when the two communities compare unequal.
 */
package com.galtenor.kxqp.im.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.Community

class VoiceRoomSelectPlanetAdapter :
    LoadingStateAdapter<Community>(object : PayloadItemCallback<Community>() {
        override fun areItemsTheSame(
            oldItem: Community,
            newItem: Community
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: Community,
            newItem: Community
        ): Boolean {
            return oldItem == newItem
        }
    }) {
    // This literal fits in an Int, so unlike the default tint it needs no toInt().
    private val selectedBackgroundTint = ColorStateList.valueOf(0x1a10B8A1)
    private val defaultBackgroundTint = ColorStateList.valueOf(0xFFF6F7F9.toInt())

    // Starts as NO_POSITION, so no row is highlighted until setSelectedPosition gets a
    // non-negative index.
    private var selectedPosition = RecyclerView.NO_POSITION

    val selectedItem: Community?
        get() = getItem(selectedPosition)

    // Picking the current position again does nothing; otherwise both the previous and the new row
    // are rebound, e.g. moving from 2 to 5 notifies rows 2 and 5, and passing NO_POSITION clears
    // the highlight by refreshing only the old row.
    fun setSelectedPosition(position: Int) {
        if (selectedPosition == position) {
            return
        }
        val oldSelectedPosition = selectedPosition
        selectedPosition = position
        if (oldSelectedPosition >= 0) {
            notifyItemChanged(oldSelectedPosition)
        }
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    override fun onCreateDataViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LoadingStateViewHolder {
        return PlanetViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_voice_room_select_planet,
                parent, false
            )
        )
    }

    private inner class PlanetViewHolder(itemView: View) : LoadingStateViewHolder(itemView),
        View.OnClickListener {
        private val iconView = itemView.findViewById<ImageView>(R.id.iv_icon)
        private val nameView = itemView.findViewById<TextView>(R.id.tv_name)

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindData(position: Int) {
            val item = getItem(position)
            if (item != null) {
                ImageLoader.with(itemView.context).load(item.icon)
                    .error(R.drawable.default_icon_v1).into(iconView)
                nameView.text = item.name
                nameView.isSelected = position ==selectedPosition
                itemView.backgroundTintList =
                    if (position == selectedPosition) selectedBackgroundTint else defaultBackgroundTint
            }
        }

        override fun onClick(v: View) {
            Tracker.onClick(v)
            if (!ClickGuard.isFastClick(v)) {
                setSelectedPosition(adapterPosition)
                val listener = itemClickListener
                listener?.onClick(adapterPosition, getItem(adapterPosition))
            }
        }
    }
}
