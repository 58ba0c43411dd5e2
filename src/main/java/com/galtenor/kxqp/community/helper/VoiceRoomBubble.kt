/*
 * Status bubble for a voice room with two options, "组队中" and "游戏中", which set game status 0 and
 * 100 on VoiceRoomViewModel. Before each show it highlights the option matching the current status
 * and applies the selected background, text colour, text size 14 and minimum width 80. It opens
 * under the anchor shifted horizontally by -DisplayUtils.dpToPx(24f), without the base class's
 * gravity.
 */
package com.galtenor.kxqp.community.helper

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateBubble
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateBubble.OperateOption
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel

class VoiceRoomBubble(
    context: Context,
    private val viewModel: VoiceRoomViewModel
) : BubbleMenu(context) {
    override fun createItems(): List<OperateOption>? {
        // The options are built once and cached in the base items field, so later calls return the
        // same two options.
        if (items == null) {
            val color = Color.parseColor("#99FFFFFF")
            items = mutableListOf<CommonOperateBubble.OperateOption>().apply {
                add(
                    OperateOption(
                        "组队中", color
                    ) {
                        viewModel.changeGameStatus(0)
                    })
                add(
                    OperateOption(
                        "游戏中", color
                    ) {
                        viewModel.changeGameStatus(100)
                    })
            }
        }
        return items
    }

    override fun updateItems() {
        bubble?.run {
            // Any status other than 0 or 100 leaves the bubble's previous selection in place.
            when (viewModel.getGameStatus()) {
                0 -> setSelectedIndex(0)
                100 -> setSelectedIndex(1)
            }
            setSelectedBackground(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_blue_alpha10_solid_radius6
                )
            )
            setSelectedTextColor(Color.parseColor("#0FB09A"))
            setTextSize(14f)
            setMinWidth(80f)
        }
    }

    override fun showBubble(anchor: View) {
        bubble?.showAsDropDown(
            anchor, -DisplayUtils.dpToPx(24f).toInt(), 0
        )
    }
}
