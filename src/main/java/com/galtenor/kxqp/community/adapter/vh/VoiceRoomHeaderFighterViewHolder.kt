/*
 * Binds the header of a game's voice room list: a background image from the game maps item and a
 * WeChat group area that is visible only when the item carries group data. A tap on the background
 * opens a fixed activity web page, and a tap on the group area launches a mini program using the
 * group's app id and deep link. Both taps need a bound item first, because the click handler
 * returns while maps is null. bindLifecycle records the owner handed in and clears any stored
 * dialog when moving from one non-null owner to another.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.adapter.base.LifecycleBindable
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.community.model.entity.GameMaps
import com.galtenor.kxqp.community.widgets.SwitchGameMapDialog
import com.galtenor.kxqp.publicnumber.WeixinJumper

class VoiceRoomHeaderFighterViewHolder(itemView: View) : BaseMultiViewHolder(itemView),
    View.OnClickListener, LifecycleBindable {
    private val wechatBackgroundView: View = itemView.findViewById(R.id.iv_wechat_background)
    private val wechatGroupView: Group = itemView.findViewById(R.id.v_wechat_group)
    private val roomBackgroundView: ImageView = itemView.findViewById(R.id.iv_room_background)
    private var maps: GameMaps? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var mapDialog: SwitchGameMapDialog? = null

    init {
        wechatBackgroundView.setOnClickListener(this)
        roomBackgroundView.setOnClickListener(this)
    }

    override fun bind(i: Int, item: AdapterItem?) {
        // Items that are not game maps return early, keeping the previous maps, image and group
        // visibility.
        val gameMaps = item as? GameMaps ?: return
        maps = gameMaps
        ImageLoader.with(itemView.context)
            .load(gameMaps.img)
            .placeholder(R.drawable.bg_black_alpha20_solid_radius12)
            .into(roomBackgroundView)
        // INVISIBLE rather than GONE keeps the space of the group's referenced views in the
        // layout.
        wechatGroupView.visibility =
            if (gameMaps.wechatGroup == null) View.INVISIBLE else View.VISIBLE
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        val gameMaps = maps ?: return
        if (v == roomBackgroundView) {
            CommunityWebHelper.openUrl(v.context, "https://h5.app.example/html/activity/god-pinch-hit/")
        } else if (v == wechatBackgroundView) {
            val wechatGroup = gameMaps.wechatGroup
            // Without group data the tap is ignored, even though the background view itself stays
            // clickable.
            if (wechatGroup != null) {
                WeixinJumper.launchMiniProgram(itemView.context, wechatGroup.appId, wechatGroup.deeplink)
            }
        }
    }

    override fun bindLifecycle(owner: LifecycleOwner?) {
        // Binding the same owner again, including null after null, changes nothing.
        if (owner == lifecycleOwner) return
        if (lifecycleOwner != null && mapDialog != null) {
            mapDialog = null
        }
        lifecycleOwner = owner
    }
}
