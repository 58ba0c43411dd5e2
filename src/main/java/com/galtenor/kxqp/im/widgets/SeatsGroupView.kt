/*
 * Holds a host seat plus seven seats, found in a fixed order from an inflated layout, and relays
 * their data, clicks and speaking state. List index 0 is the host seat.
 */
package com.galtenor.kxqp.im.widgets

import android.content.Context
import android.util.AttributeSet
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.im.entity.VoiceRoomSeatEntity

/**
 * 房主席 + 七个座位的组合（布局固定，不做位置计算）
 */
class SeatsGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : androidx.constraintlayout.widget.ConstraintLayout(context, attrs) {

    private val seatViews = mutableListOf<SeatView>()
    var clickListener: OnItemClickListener2<VoiceRoomSeatEntity>? = null

    init {
        inflate(context, R.layout.view_seats_group, this)
        // The order added here is the index order used by bindSeats and setSpeakingSeats.
        seatViews.add(findViewById(R.id.sv_host))
        seatViews.add(findViewById(R.id.sv_one))
        seatViews.add(findViewById(R.id.sv_two))
        seatViews.add(findViewById(R.id.sv_three))
        seatViews.add(findViewById(R.id.sv_four))
        seatViews.add(findViewById(R.id.sv_five))
        seatViews.add(findViewById(R.id.sv_six))
        seatViews.add(findViewById(R.id.sv_seven))
        bindClickListeners()
    }

    /**
     * 设置座位点击回调 -> [position, seatData]
     */
    private fun bindClickListeners() {
        // Reads clickListener when a click happens, so it may be assigned after construction.
        val listener = OnItemClickListener2<VoiceRoomSeatEntity> { position, seat ->
            clickListener?.onClick(position, seat)
        }
        seatViews.forEach { it.clickListener = listener }
    }

    /** 绑定座位数据，顺序应与布局 host, one..seven 一致 */
    fun bindSeats(seats: List<VoiceRoomSeatEntity>) {
        // Binds only seats.size entries: fewer leave the remaining views unchanged, and more than
        // eight throw IndexOutOfBoundsException.
        for (i in seats.indices) {
            seatViews[i].bind(seats[i])
        }
    }

    /**
     * Values are positions in seatViews (0 = host), not entity indexes. A null list stops every
     * seat.
     */
    fun setSpeakingSeats(seats: List<Int>?) {
        seatViews.forEachIndexed { index, seatView ->
            seatView.setSpeaking(seats?.contains(index) == true)
        }
    }

}
