/*
 * Shows a GameMaps header with the map name, a background image and a WeChat entry, and sends its
 * clicks to a map-switch dialog, a random-room join or a WeChat mini program launch. bind stores
 * the item in gameMaps, and onClick reads it back, so clicks do nothing until a GameMaps has been
 * bound. The switch dialog is built on first use with the current lifecycleOwner and then reused.
 * bindLifecycle drops the dialog when the owner changes, so the next switch click builds a new one
 * against the new owner.
 */
package com.galtenor.kxqp.community.adapter.vh

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder
import com.galtenor.kxqp.community.adapter.base.LifecycleBindable
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.GameMaps
import com.galtenor.kxqp.community.widgets.SwitchGameMapDialog
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.publicnumber.WeixinJumper

class VoiceRoomHeaderViewHolder(itemView: View) :
    BaseMultiViewHolder(itemView), View.OnClickListener, LifecycleBindable {

    /**
     * Stays null until bind receives a GameMaps, and onClick returns early while it is null.
     */
    private var gameMaps: GameMaps? = null
    private val wechatBackground: View = itemView.findViewById(R.id.iv_wechat_background)
    private val wechatGroupView: Group = itemView.findViewById(R.id.v_wechat_group)
    private val roomBackground: ImageView = itemView.findViewById(R.id.iv_room_background)
    private val switchIcon: View = itemView.findViewById(R.id.iv_switch)
    private val switchText: View = itemView.findViewById(R.id.tv_switch)
    private val mapName: TextView = itemView.findViewById(R.id.tv_map_name)
    private val joinRandomRoom: View = itemView.findViewById(R.id.v_join_random_room)

    private var lifecycleOwner: LifecycleOwner? = null
    private var switchGameMapDialog: SwitchGameMapDialog? = null

    init {
        wechatBackground.setOnClickListener(this)
        switchIcon.setOnClickListener(this)
        switchText.setOnClickListener(this)
        joinRandomRoom.setOnClickListener(this)
    }

    override fun bind(position: Int, item: AdapterItem?) {
        // For any other item type, bind returns at once and leaves the previous text, image and
        // gameMaps in place.
        val maps = item as? GameMaps ?: return
        gameMaps = maps

        mapName.text = maps.tagName
        ImageLoader.with(itemView.context)
            .load(maps.img)
            .placeholder(R.drawable.bg_black_alpha20_solid_radius12)
            .into(roomBackground)

        // INVISIBLE keeps the WeChat area's space in the layout instead of collapsing it as GONE
        // would.
        wechatGroupView.visibility = if (maps.wechatGroup == null) View.INVISIBLE else View.VISIBLE
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // The fast-click check runs before any branch, so a rapid double tap cannot open two
        // dialogs or start two joins.
        if (ClickGuard.isFastClick(v)) return
        val maps = gameMaps ?: return

        if (v == switchIcon || v == switchText) {
            // The dialog is created with the room list of the item bound at that moment and reused
            // on later clicks until bindLifecycle clears it.
            if (switchGameMapDialog == null) {
                switchGameMapDialog = SwitchGameMapDialog.newInstance(lifecycleOwner, maps.maps)
            }
            val activity = ActivityUtils.toFragmentActivity(v.context)
            // If the context does not resolve to a FragmentActivity, the click shows nothing.
            activity?.supportFragmentManager?.let { fm ->
                switchGameMapDialog?.showIn(fm)
            }
        } else if (v == joinRandomRoom) {
            //加入随机房间
            VoiceRoomHelper2.loadRoomListAndEnter(v.context, maps.planetId, maps.tagId)
        } else if (v == wechatBackground) {
            val wechatGroup = maps.wechatGroup ?: return
            WeixinJumper.launchMiniProgram(itemView.context, wechatGroup.appId, wechatGroup.deeplink)
        }
    }

    override fun bindLifecycle(owner: LifecycleOwner?) {
        // Binding the same owner again is a no-op and keeps the cached dialog.
        if (lifecycleOwner == owner) return
        if (lifecycleOwner != null && switchGameMapDialog != null) {
            //切换了生命周期，但是已经用之前的lifecycleOwner创建了dialog，因此需要丢弃掉
            switchGameMapDialog = null
        }
        lifecycleOwner = owner
    }
}
