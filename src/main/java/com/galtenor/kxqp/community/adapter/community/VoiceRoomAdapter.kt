/*
 * Picks one of two voice room row layouts and a matching holder class. The choice depends on
 * FighterTextHelper.isFighterFeatureEnabled(), which is read afresh in each override rather than
 * stored.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.VoiceRoomFighterViewHolder
import com.galtenor.kxqp.community.adapter.vh.VoiceRoomViewHolder
import com.galtenor.kxqp.im.FighterTextHelper

class VoiceRoomAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        // When the flag is true this returns voiceRoomFighterLayout; otherwise it returns
        // voiceRoomLayout.
        return if (FighterTextHelper.isFighterFeatureEnabled()) {
            ItemLayouts.voiceRoomFighterLayout
        } else {
            ItemLayouts.voiceRoomLayout
        }
    }

    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        // The flag is read again here rather than reusing getLayoutRes's answer. Layout and holder
        // only pair up while the flag gives the same value to both calls.
        return if (FighterTextHelper.isFighterFeatureEnabled()) {
            VoiceRoomFighterViewHolder(itemView)
        } else {
            VoiceRoomViewHolder(itemView)
        }
    }
}
