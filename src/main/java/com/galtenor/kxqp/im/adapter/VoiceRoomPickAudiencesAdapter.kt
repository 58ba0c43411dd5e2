/*
 * Shows voice-room users as pickable rows with an avatar and name, and reports taps on a row to
 * the adapter's item click listener. The diff callback matches rows by user id and treats a row as
 * unchanged while the two users compare equal, so a change in a user's checked flag redraws that
 * row. Each view holder keeps the user it last bound, so a click reports that user instead of
 * looking one up by position.
 */
package com.galtenor.kxqp.im.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.mibelor.tuivoiceroom.model.entity.VoiceRoomUser
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager
import com.google.android.material.imageview.ShapeableImageView

class VoiceRoomPickAudiencesAdapter :
    LoadingStateAdapter<VoiceRoomUser>(object : PayloadItemCallback<VoiceRoomUser>() {
        override fun areItemsTheSame(
            oldItem: VoiceRoomUser,
            newItem: VoiceRoomUser
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: VoiceRoomUser,
            newItem: VoiceRoomUser
        ): Boolean {
            return oldItem == newItem
        }
    }) {
    // Hex literals with the top bit set are Long in Kotlin, hence toInt(); the bound user's
    // checked flag picks between these two strokes.
    private val uncheckedStrokeColor = ColorStateList.valueOf(0xFF10B8A1.toInt())
    private val checkedStrokeColor = ColorStateList.valueOf(0xFFFF7D7D.toInt())

    override fun onCreateDataViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LoadingStateViewHolder {
        return PickAudienceViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_voice_room_pick_audience, parent, false
        ))
    }

    private inner class PickAudienceViewHolder(itemView: View) : LoadingStateViewHolder(itemView),
        View.OnClickListener {
        private val avatarView = itemView.findViewById<ShapeableImageView>(R.id.iv_avatar)
        private val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        /**
         * Set on every bind, possibly to null, and read by onClick.
         */
        private var boundAudience: VoiceRoomUser? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun bindData(position: Int) {
            val item = getItem(position)
            boundAudience = item
            nameView.text = item?.username
            // A null item or an unset checked flag gets the unchecked stroke.
            avatarView.strokeColor =
                if (item?.isChecked == true) checkedStrokeColor else uncheckedStrokeColor
            ImageLoader.with(itemView.context).load(item?.avatar)
                .error(AvatarManager.getDefaultAvatarRes()).into(avatarView)
        }

        override fun onClick(v: View) {
            // The tap is tracked before the fast-click check, so suppressed repeat taps are still
            // recorded.
            Tracker.onClick(v)
            if (ClickGuard.isFastClick(v)) {
                return
            }
            val listener = itemClickListener
            listener?.onClick(0, boundAudience)
        }
    }
}
