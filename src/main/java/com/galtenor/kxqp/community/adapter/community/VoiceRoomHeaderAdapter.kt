/*
 * Chooses between the plain and fighter header layouts for the room list, with their matching
 * holders. FighterTextHelper.isFighterFeatureEnabled() is queried separately in each override.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.VoiceRoomHeaderFighterViewHolder
import com.galtenor.kxqp.community.adapter.vh.VoiceRoomHeaderViewHolder
import com.galtenor.kxqp.im.FighterTextHelper

/**
 * 语音房间列表-头部
 */
class VoiceRoomHeaderAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        // A true flag selects roomListHeaderFighterLayout; false selects roomListHeaderLayout.
        return if (FighterTextHelper.isFighterFeatureEnabled()) {
            ItemLayouts.roomListHeaderFighterLayout
        } else {
            ItemLayouts.roomListHeaderLayout
        }
    }

    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        // Keep this branch in step with getLayoutRes. The fighter holder pairs with the fighter
        // header layout only while the flag returns the same value to both calls.
        return if (FighterTextHelper.isFighterFeatureEnabled()) {
            VoiceRoomHeaderFighterViewHolder(itemView)
        } else {
            VoiceRoomHeaderViewHolder(itemView)
        }
    }
}
