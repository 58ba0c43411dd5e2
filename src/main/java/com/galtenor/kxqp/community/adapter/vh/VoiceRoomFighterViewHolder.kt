/*
 * Binds a voice room summary into a list row and turns a tap on the row into joining that room.
 * bind picks between two uses of the same views: a room whose fighter has a positive id shows the
 * fighter's price, goods name, status and time through bindFighter, and any other room shows its
 * play state and up to three tag labels. The bound room and a one-based position are kept in
 * fields, so onClick and trackParams, called later through the click listener and the Trackable
 * interface, describe the row as last bound. When a room is bound, every optional view's
 * visibility is set on both paths, because a recycled row may still hold an earlier room's state.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.observeVisibleRatio
import com.mibelor.tracker.setParamsProvider
import com.mibelor.tracker.trackPageOpen
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.widgets.AvatarView
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.im.entity.Fighter
import com.galtenor.kxqp.im.entity.VoiceRoomInfo

class VoiceRoomFighterViewHolder(itemView: View) : BaseMultiViewHolder(itemView),
    View.OnClickListener, Trackable {
    private val manitoView: TextView = itemView.findViewById(R.id.tv_manito)
    private val avatarView: AvatarView = itemView.findViewById(R.id.v_avatar)
    private val nameView: TextView = itemView.findViewById(R.id.tv_name)
    private val statusView: TextView = itemView.findViewById(R.id.tv_game_status)
    private val requirementView: TextView = itemView.findViewById(R.id.tv_requirement)
    private val requirementView2 = itemView.findViewById<TextView>(R.id.tv_requirement2)
    private val requirementView3 = itemView.findViewById<TextView>(R.id.tv_requirement3)
    private val joinView: TextView = itemView.findViewById(R.id.tv_join)
    private val priceView: TextView = itemView.findViewById(R.id.tv_price)
    private val countView: TextView = itemView.findViewById(R.id.tv_count)

    /**
     * NONE mode skips locking; these colors are read only while binding.
     */
    private val errorColor by lazy(LazyThreadSafetyMode.NONE) { Color.parseColor("#FF3300") }
    private val successColor by lazy(LazyThreadSafetyMode.NONE) { Color.parseColor("#10B8A1") }
    /**
     * One-based position reported to tracking: bind stores the adapter index plus one, so index 0
     * is reported as 1.
     */
    private var position = 0
    private var roomInfo: VoiceRoomInfo? = null

    init {
        itemView.setOnClickListener(this)
        // Makes this holder the source of the row's tracking parameters; trackParams fills them
        // from the last bound room.
        itemView.setParamsProvider(this)
        itemView.observeVisibleRatio()
    }

    @SuppressLint("SetTextI18n")
    override fun bind(i: Int, item: AdapterItem?) {
        position = i + 1
        val roomInfo = item as? VoiceRoomInfo
        if (roomInfo != null) {
            avatarView.setAvatarWithFrame(roomInfo.avatar, roomInfo.avatarFrame)
            nameView.text = roomInfo.name
            if (roomInfo.manitoInfo.isNullOrBlank()) {
                manitoView.visibility = View.GONE
                avatarView.setManito(false)
            } else {
                manitoView.text = roomInfo.manitoInfo
                manitoView.visibility = View.VISIBLE
                avatarView.setManito(true)
            }
            val fighter = roomInfo.fighter
            // A fighter counts only when present with an id above zero; a null fighter yields 0
            // and falls to the plain branch, so the !! below cannot throw. For example, 3 online
            // with fighter number 5 shows 3/5, while a room without a fighter and with maxPlayers
            // 8 shows 3/8.
            if ((fighter?.id ?: 0) > 0) {
                countView.text = "${roomInfo.onlineCount}/${fighter!!.number}"
                bindFighter(fighter)
            } else {
                countView.text = "${roomInfo.onlineCount}/${roomInfo.maxPlayers}"
                priceView.visibility = View.GONE
                // Room status 100 shows the in-game label in the success color; any other value
                // hides the status view.
                if (roomInfo.roomStatus == 100) {
                    statusView.text = "游戏中"
                    statusView.setTextColor(successColor)
                    statusView.visibility = View.VISIBLE
                } else {
                    statusView.visibility = View.GONE
                }
                joinView.visibility = View.VISIBLE

                // Each requirement view shows the name followed by the value of the tag at its
                // index, and is hidden when the list has no entry there. Tags past the third are
                // not shown; for example, two tags fill the first two views and hide the third.
                val size = roomInfo.tagList?.size ?: 0
                if (size > 0) {
                    requirementView.text = roomInfo.tagList?.get(0)?.run {
                        name + value
                    }
                    requirementView.visibility = View.VISIBLE
                } else {
                    requirementView.visibility = View.GONE
                }
                if (size > 1) {
                    requirementView2.text = roomInfo.tagList?.get(1)?.run {
                        name + value
                    }
                    requirementView2.visibility = View.VISIBLE
                } else {
                    requirementView2.visibility = View.GONE
                }
                if (size > 2) {
                    requirementView3.text = roomInfo.tagList?.get(2)?.run {
                        name + value
                    }
                    requirementView3.visibility = View.VISIBLE
                } else {
                    requirementView3.visibility = View.GONE
                }
            }
        }
        // Assigned even when the item is not a room, in which case it becomes null, and onClick
        // and trackParams then do nothing.
        this.roomInfo = roomInfo
    }

    /**
     * Reuses the requirement views for fighter data: the first holds the goods name, the second
     * the date and time, and the third is hidden. A price of zero or less shows the free label; a
     * price of 10 shows 10元/人, yuan per person. Status 1 shows not started in the error color,
     * while 10 shows in game and 100 shows completed, both in the success color. Only 1 and 10
     * keep the join view; any other status hides both the status and the join view.
     */
    @SuppressLint("SetTextI18n")
    private fun bindFighter(fighter: Fighter) {
        priceView.visibility = View.VISIBLE
        val price = fighter.price
        priceView.text = if (price <= 0) "免费" else "${price}元/人"
        requirementView.text = fighter.goodsName
        requirementView.visibility = View.VISIBLE
        when (fighter.status) {
            1 -> {
                statusView.text = "未开始"
                statusView.setTextColor(errorColor)
                statusView.visibility = View.VISIBLE
                joinView.visibility = View.VISIBLE
            }
            10 -> {
                statusView.text = "游戏中"
                statusView.setTextColor(successColor)
                statusView.visibility = View.VISIBLE
                joinView.visibility = View.VISIBLE
            }
            100 -> {
                statusView.text = "已完成"
                statusView.setTextColor(successColor)
                statusView.visibility = View.VISIBLE
                joinView.visibility = View.GONE
            }
            else -> {
                statusView.visibility = View.GONE
                joinView.visibility = View.GONE
            }
        }
        requirementView2.text = fighter.datetime
        requirementView2.visibility = View.VISIBLE
        requirementView3.visibility = View.GONE
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // The click reaches the tracker before the fast-click check, so taps that are dropped are
        // still passed to it.
        if (ClickGuard.isFastClick(v)) return
        roomInfo?.run {
            // The page-open event is sent only after the join call has been made for a bound room.
            VoiceRoomHelper2.joinRoomById(v.context, id, ownerId, true)
            itemView.trackPageOpen()
        }
    }

    /**
     * Leaves the params untouched when no room is bound. The room id fills both the room id and
     * the content id, and the type is always the voice-room label.
     */
    override fun trackParams(params: TrackParams) {
        val info = roomInfo ?: return
        params.setPosition(position)
        params.setType("语音房")
        val id = info.id.toString()
        params.setTitle(info.gameName)
        params.setRoomId(id)
        params.setContentId(id)
        params.setPackageName(info.pkgName)
    }
}
