/*
 * Keeps the WechatGroup from the last bind and, when the join view is tapped, launches the WeChat
 * mini program with that group's appId and deeplink. Binding any other item type stores null, so
 * later taps do nothing until a WechatGroup is bound again.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.im.entity.WechatGroup
import com.galtenor.kxqp.publicnumber.WeixinJumper

class VoiceRoomWechatViewHolder(itemView: View) : BaseMultiViewHolder(itemView),
    View.OnClickListener {
    private val joinView: View = itemView.findViewById(R.id.v_join)

    private var wechatGroup: WechatGroup? = null

    init {
        joinView.setOnClickListener(this)
    }

    override fun bind(position: Int, item: AdapterItem?) {
        wechatGroup = item as? WechatGroup
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Fast repeated taps are dropped before the launch.
        if (ClickGuard.isFastClick(v)) return
        val wechatGroup = wechatGroup ?: return
        WeixinJumper.launchMiniProgram(itemView.context, wechatGroup.appId, wechatGroup.deeplink)
    }
}
