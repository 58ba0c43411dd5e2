/*
 * Lists games as icon-and-name cells with single selection. The adapter holds the chosen adapter
 * position and draws a selection board only on that row. A click moves the selection by rebinding
 * just the old row and the new one. getSelectedItem reads the item at the stored position.
 */
package com.galtenor.kxqp.im.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.Community

class VoiceRoomGamesAdapter :
    LoadingStateAdapter<Community>(object : LoadingStateAdapter.PayloadItemCallback<Community>() {
        override fun areItemsTheSame(oldItem: Community, newItem: Community): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Community, newItem: Community): Boolean {
            return oldItem == newItem
        }
    }) {
    // -1 means nothing is selected, and it is the starting state.
    private var selectedPosition: Int = -1

    fun getSelectedItem(): Community? {
        return getItem(selectedPosition)
    }

    // Example: with 1 selected, a call with 3 rebinds rows 1 and 3. A call with 3 again returns
    // early, and a call with -1 only rebinds the old row, which clears the selection.
    fun setSelectedPosition(position: Int) {
        val prevPos = selectedPosition
        if (prevPos == position) return
        selectedPosition = position
        if (prevPos >= 0) {
            notifyItemChanged(prevPos)
        }
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    override fun onCreateDataViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LoadingStateAdapter.LoadingStateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_room_game, parent, false)
        return GameViewHolder(view)
    }

    private inner class GameViewHolder(itemView: View) :
        LoadingStateAdapter.LoadingStateViewHolder(itemView), View.OnClickListener {
        private val icon: ImageView = itemView.findViewById(R.id.iv_icon)
        private val name: TextView = itemView.findViewById(R.id.tv_name)
        private val selectedBoard: View = itemView.findViewById(R.id.v_selected_board)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * When getItem returns null nothing is rebound, so the recycled view keeps the previous
         * game's icon, name and board.
         */
        override fun bindData(position: Int) {
            getItem(position)?.let { item ->
                ImageLoader.with(itemView.context)
                    .load(item.icon)
                    .placeholder(R.drawable.default_icon_v1)
                    .into(icon)
                name.text = item.name
                // 更新选中状态
                selectedBoard.visibility =
                    if (position == selectedPosition) View.VISIBLE else View.GONE
            }
        }

        override fun onClick(v: View) {
            if (!ClickGuard.isFastClick(v)) {
                // Clicking the row that is already selected keeps it selected, because equal
                // positions return early. If the holder has no position, adapterPosition gives -1,
                // and the selection is cleared.
                setSelectedPosition(adapterPosition)
            }
        }
    }
}
