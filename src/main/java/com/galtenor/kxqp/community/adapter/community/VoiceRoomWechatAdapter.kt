/*
 * Pairs the voice room layout for the named chat service with VoiceRoomWechatViewHolder, so
 * ItemViewFactory can build these rows.
 */
package com.galtenor.kxqp.community.adapter.community

import android.view.View
import com.galtenor.kxqp.community.adapter.base.ItemViewFactory
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter
import com.galtenor.kxqp.community.adapter.helper.LayoutIds.ItemLayouts
import com.galtenor.kxqp.community.adapter.vh.VoiceRoomWechatViewHolder

/**
 * 微信语音房间-适配器
 */
class VoiceRoomWechatAdapter : ItemViewFactory() {
    override fun getLayoutRes(): Int {
        return ItemLayouts.voiceRoomWechatLayout
    }

    /**
     * Unlike VoiceRoomAdapter, no feature flag is checked. This always returns the same holder
     * class.
     */
    override fun createViewHolder(itemView: View): LoadingStateAdapter.LoadingStateViewHolder {
        return VoiceRoomWechatViewHolder(itemView)
    }
}
