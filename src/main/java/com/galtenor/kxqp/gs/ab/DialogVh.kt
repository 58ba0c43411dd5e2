/*
 * Holds one recommended game in a dialog's list. The create factory inflates the row, registers
 * this holder as its tracking-parameter source and reports an exposure once. bind stores the game
 * and its position and fills in the icon and name. A tap opens the game's app detail page and
 * reports a click. trackParams reads the current game and position each time it is called.
 */
package com.galtenor.kxqp.gs.ab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.gs.util.GlideUtil
import com.galtenor.kxqp.gs.util.StringUtils
import l5.DialogInfo
import y2.TrackHelper
import y2.TrackParamsProvider

class DialogVh(
    itemView: View,
    private val dialogInfo: DialogInfo
) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener, TrackParamsProvider {

    /**
     * Looked up lazily, on first use in bind.
     */
    private val icon by lazy { return@lazy itemView.findViewById<ImageView>(R.id.iv_dz) }
    private val iconName by lazy { itemView.findViewById<TextView>(R.id.tv_app_name) }
    /**
     * Stays null before bind, in which case a tap does nothing.
     */
    var game: DZGame? = null
        private set
    /**
     * Zero-based; it is reported as order + 1.
     */
    private var position = 0

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        val context = v?.context ?: return
        // 跳转app 详情页
        game?.let {
            // An empty package name skips both the navigation and the click tracking.
            if (!StringUtils.isEmpty(it.pkgName)) {
                AppDetailActivity.start(context, it.pkgName, "")
                TrackHelper.trackClick(itemView)
            }
        }
    }

    override fun trackParams(params: TrackParams) {
        params.run {
            pageName(dialogInfo.pageName)
            area("实名挽留-游戏推荐弹窗")
            contentType("详情页")
            // For example, position 0 is reported as order 1.
            order(this@DialogVh.position + 1)
            gamePkgName(game?.pkgName)
            addGame(game?.pkgName)
            notJointPageData()
        }
    }

    fun bind(game: DZGame, position: Int) {
        // Re-set on every bind; the holder itself is the listener.
        itemView.setOnClickListener(this)
        this.game = game
        this.position = position
        GlideUtil.loadIconWithDefaultHolder(itemView.context, game.iconUrl, icon, 12)
        iconName.text = game.name
    }

    companion object DialogVhFactory {
        fun create(parent: ViewGroup, dialogInfo: DialogInfo): DialogVh {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.dialog_dz_recommend_game_item, parent, false)
            return DialogVh(view, dialogInfo).also {
                // This is registered before any bind, so the game fields are null until bind runs.
                TrackHelper.bindTrackParams(view, it)
                // Reported once, when the holder is created, not again when a recycled holder is
                // rebound.
                TrackHelper.trackExposure(view)
            }
        }
    }
}
