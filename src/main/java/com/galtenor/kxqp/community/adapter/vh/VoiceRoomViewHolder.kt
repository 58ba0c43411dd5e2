/*
 * Renders one VoiceRoomInfo as a room card and also acts as the Trackable that supplies its
 * tracking parameters. The init block registers the holder as its own params provider and starts
 * observing the card's visible ratio. bind stores the room and a one-based position. onClick and
 * trackParams both read these values and do nothing while no room is stored. Tapping anywhere on
 * the card joins the room by id, then writes the visible tag.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.widgets.AvatarView
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.im.entity.VoiceRoomInfo

class VoiceRoomViewHolder(itemView: View) : BaseMultiViewHolder(itemView), View.OnClickListener,
    Trackable {
    private val gameIcon: ImageView = itemView.findViewById(R.id.iv_game)
    private val gameName: TextView = itemView.findViewById(R.id.tv_game)
    private val avatarView: AvatarView = itemView.findViewById(R.id.v_avatar)
    private val genderIcon: ImageView = itemView.findViewById(R.id.iv_gender)
    private val playerName: TextView = itemView.findViewById(R.id.tv_name)
    private val requirement: TextView = itemView.findViewById(R.id.tv_requirement)
    private val requirement2 = itemView.findViewById<TextView>(R.id.tv_requirement2)
    private val requirement3 = itemView.findViewById<TextView>(R.id.tv_requirement3)
    private val countText: TextView = itemView.findViewById(R.id.tv_count)
    private val lockStateText: TextView = itemView.findViewById(R.id.tv_lock_state)
    private val gamePlayingText: TextView = itemView.findViewById(R.id.tv_game_playing)

    /**
     * Replaced on every bind, including with null when the item is not a VoiceRoomInfo, which
     * makes clicks and tracking no-ops while the previous views stay on screen.
     */
    private var roomInfo: VoiceRoomInfo? = null
    private var position: Int = 0

    init {
        ViewTracker.setParamsProvider(itemView, this)
        ViewTracker.observeVisibleRatio(itemView)
        itemView.setOnClickListener(this)
    }

    override fun bind(position: Int, item: AdapterItem?) {
        // Converts the position to one-based, so adapter position 0 is reported to tracking as 1.
        // It is stored even when the item has the wrong type.
        this.position = position + 1
        val info = item as? VoiceRoomInfo
        if (info != null) {
            ImageLoader.with(itemView.context)
                .load(info.gameIcon)
                .placeholder(R.drawable.default_icon_v1)
                .into(gameIcon)
            gameName.text = info.gameName
            // The playing label appears only for roomStatus 100. Any other value hides it.
            gamePlayingText.visibility = if (info.roomStatus == 100) View.VISIBLE else View.GONE
            avatarView.setAvatarWithFrame(info.avatar, info.avatarFrame)
            genderIcon.setImageResource(
                if (info.isFemale)
                    R.drawable.ic_gender_woman
                else
                    R.drawable.ic_gender_man
            )
            playerName.text = info.name

            val tagList = info.tagList
            // A null tag list counts as zero. At most three tags are shown and any extra tags are
            // ignored. For example, with two tags the first two labels are visible and the third
            // is GONE. Each label joins name and value with no separator.
            val tagCount = tagList?.size ?: 0
            if (tagCount > 0) {
                requirement.text = tagList?.get(0)?.let { it.name + it.value }
                requirement.visibility = View.VISIBLE
            } else {
                requirement.visibility = View.GONE
            }
            if (tagCount > 1) {
                requirement2.text = tagList?.get(1)?.let { it.name + it.value }
                requirement2.visibility = View.VISIBLE
            } else {
                requirement2.visibility = View.GONE
            }
            if (tagCount > 2) {
                requirement3.text = tagList?.get(2)?.let { it.name + it.value }
                requirement3.visibility = View.VISIBLE
            } else {
                requirement3.visibility = View.GONE
            }

            // Shows the online count over the capacity, for example 3 online of 5 as "3/5".
            countText.text = "${info.onlineCount}/${info.maxPlayers}"
            lockStateText.visibility = if (info.isPublic) View.VISIBLE else View.GONE
        }
        roomInfo = info
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        val room = roomInfo ?: return
        //进房间
        VoiceRoomHelper2.joinRoomById(
            v.context,
            room.id,
            room.ownerId,
            true
        )
        // The visible tag is written only after the join call, and only when a room is bound.
        ViewTracker.writeVisibleTag(itemView)
    }

    override fun trackParams(params: TrackParams) {
        val room = roomInfo ?: return
        params.setPosition(position)
        params.setType("语音房")
        // The same string id serves as both the content id and the target id.
        val roomId = room.id.toString()
        params.setTitle(roomInfo?.gameName)
        params.setContentId(roomId)
        params.setTargetId(roomId)
        params.setPackageName(room.pkgName)
    }
}
