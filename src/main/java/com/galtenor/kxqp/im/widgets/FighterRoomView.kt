/*
 * A card that invites the user into a room described by a FighterRoom. bind fills the description,
 * shows the card, marks the push as shown today and reports the show. Join enters the room through
 * VoiceRoomHelper2 and hides the card, close only hides it, and both report the click when a room
 * is bound.
 */
package com.galtenor.kxqp.im.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.databinding.ViewFighterRoomBinding
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.im.FighterPushManager
import com.galtenor.kxqp.im.FighterReporter
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.im.entity.FighterRoom

/**
 * 拼车房间提醒
 */
class FighterRoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs), View.OnClickListener {

    private val binding: ViewFighterRoomBinding
    /**
     * Null until bind is called, and then join does nothing and close only hides the card.
     */
    private var room: FighterRoom? = null

    init {
        binding = ViewFighterRoomBinding.inflate(LayoutInflater.from(context), this)
        binding.join.setOnClickListener(this)
        binding.close.setOnClickListener(this)
    }

    fun bind(data: FighterRoom) {
        room = data
        // The prefix depends only on whether price is at most 0.00.
        val prefix: String = if (data.price <= 0.00f) {
            ""
        }else {
            ""
        }
        binding.desc.text = "" + prefix + "" + data.goodsName + "" + data.remainingNumber + ""
        visibility = VISIBLE
        // Runs on every bind, so binding again marks and reports again.
        FighterPushManager.markAppShownToday(context)
        FighterReporter.reportPushDialogShow(data, "")
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            binding.join -> {
                // Copied to a local val so the null check smart-casts the mutable field.
                val room = this.room
                if (room != null) {
                    VoiceRoomHelper2.joinRoomById(context, room.roomId, room.roomOwnerId, true)
                    this.visibility = GONE
                    FighterReporter.reportPushJoinClick(room, "")
                }
            }
            binding.close -> {
                // The card hides even when no room is bound, and the close is reported only when
                // one is.
                this.visibility = GONE
                val room = this.room
                if (room != null) {
                    FighterReporter.reportPushCloseClick(room, "")
                }
            }
        }
    }
}
