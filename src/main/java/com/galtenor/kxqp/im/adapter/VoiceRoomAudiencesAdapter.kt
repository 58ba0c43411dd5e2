/*
 * Shows voice-room audience avatars in a LoadingStateAdapter list. The item callback decides diffs
 * by id and by full equality. Each holder remembers the item it last bound, so a click reports
 * that entity to the adapter's itemClickListener. Rapid repeat clicks are filtered by ClickGuard.
 */
package com.galtenor.kxqp.im.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager
import com.galtenor.kxqp.im.entity.AudienceEntity
import com.google.android.material.imageview.ShapeableImageView

class VoiceRoomAudiencesAdapter :
    LoadingStateAdapter<AudienceEntity>(object : LoadingStateAdapter.PayloadItemCallback<AudienceEntity>() {
        /**
         * Rows count as the same audience when ids match. A changed field with the same id is
         * caught by areContentsTheSame through equals.
         */
        override fun areItemsTheSame(oldItem: AudienceEntity, newItem: AudienceEntity): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: AudienceEntity, newItem: AudienceEntity): Boolean {
            return oldItem == newItem
        }
    }) {

    // The avatar border is tinted with one of these two shared colors, chosen per item in
    // bindData.
    private val tealColor = ColorStateList.valueOf(0xFF10B8A1.toInt())
    private val redColor = ColorStateList.valueOf(0xFFFF7D7D.toInt())

    override fun onCreateDataViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LoadingStateAdapter.LoadingStateViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_voice_room_audience, parent, false)
        return AudienceViewHolder(view)
    }

    private inner class AudienceViewHolder(itemView: View) :
        LoadingStateAdapter.LoadingStateViewHolder(itemView), View.OnClickListener {

        private var currentItem: AudienceEntity? = null
        private val avatar: ShapeableImageView = itemView.findViewById(R.id.iv_avatar)

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindData(position: Int) {
            val item = getItem(position)
            currentItem = item
            // A null item or any isFemale value other than true gets the teal border.
            avatar.strokeColor = if (item?.isFemale == true) redColor else tealColor
            ImageLoader
                .with(itemView.context)
                .load(item?.avatar)
                .placeholder(AvatarManager.getDefaultAvatarRes())
                .into(avatar)
        }

        /**
         * The listener always receives 0 as its first argument together with the last bound item,
         * which may be null.
         */
        override fun onClick(v: View) {
            if (!ClickGuard.isFastClick(v)) {
                itemClickListener?.onClick(0, currentItem)
            }
        }
    }
}
