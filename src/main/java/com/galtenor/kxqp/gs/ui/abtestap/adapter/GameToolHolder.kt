/*
 * Binds one game card in a list and handles taps on its buttons. bind stores the fragment and
 * MixAppBean in fields, registers this object as the click listener, attaches BI exposure
 * tracking, and sets the text and visibility of each button from the bean, preferences and helper
 * flags. onClick sends each tap by view id to a handler, which reads those same fields and opens a
 * screen, shows a dialog or posts an RxBus event, then reports a BI event. Because every handler
 * reads the fields, a tap acts on the item from the most recent bind, and most handlers do nothing
 * before the first bind. Run type is kept per package in the "sp_config" preferences: bind reads
 * it and mirrors it into a game-type bit, and the toggle dialog asks AbTestCnHelper to change it
 * and then posts a refresh event.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.bytedancebi.labels.BiLabels
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.mibelor.bytedancebi.viewtracker.ExTextView
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.ViewTracker
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.community.helper.CommunityHelper2
import com.galtenor.kxqp.community.helper.GamesCommunityHelper
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.community.ui.CommunityDetailActivity
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.main.MainTabNavigator
import com.galtenor.kxqp.gs.ui.abtestap.AppUpdateEvent
import com.galtenor.kxqp.gs.ui.abtestap.NotifyMixCardItem
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity
import com.galtenor.kxqp.gs.util.DialogUtil
import com.galtenor.kxqp.gs.util.GameTypeHelper
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.util.PrefsHelper
import com.zero.support.core.AppContext
import io.reactivex.disposables.CompositeDisposable

/**
 * One instance serves as both binder and click listener, so its fields always hold the item from
 * its last bind call.
 */
class GameToolHolder : View.OnClickListener, ItemBinder {

    private val tag = "GameToolHolder"
    /**
     * Replaced on every bind, and may be null. Handlers that need the game data return early when
     * it is missing.
     */
    private var gameData: MixAppBean? = null
    private var fragment: Fragment? = null

    override fun onClick(v: View?) {

        // Runs before the id dispatch, so every tap is passed to the tracker, even one whose id
        // matches no branch below.
        Tracker.onClick(v)

        // A null view matches no branch, so the tap only reaches the tracker.
        when (v?.id) {

            R.id.tv_tool -> {
                onToolClick()
            }

            R.id.tv_manito_fight -> {
                onCreateTeamClick()
            }

            R.id.tv_detail -> {
                onStarClick()
            }

            R.id.tv_more -> {
                onMoreClick()
            }

            // This view is wired with a plain setOnClickListener in bind, not through
            // holder.setOnClickListener2, and only when findView returned a view.
            R.id.open_height_speed -> {
                onSpeedLineClick()
            }

            R.id.ll_expand -> {
                showOpenAppListDialog()
            }

            R.id.toggle_run_type -> {
                onToggleRunType()
            }
        }
    }

    override fun bind(
        fragment: Fragment?,
        bean: MixAppBean?,
        holder: ViewHolder,
        position: Int,
        layoutPosition: Int,
        isForcePreview: Boolean,
        trackerBus: ViewTrackerRxBus?,
        compositeDisposable: CompositeDisposable?
    ) {
        this.fragment = fragment
        this.gameData = bean
        // Hidden on every bind, whatever the item is.
        holder.setVisibility(R.id.acc_btn_item1, View.GONE)
        val tool = holder.findView<ExTextView>(R.id.tv_tool)
        val manitoFight = holder.findView<ExTextView>(R.id.tv_manito_fight)
        val detail = holder.findView<ExTextView>(R.id.tv_detail)
        val more: TextView = holder.findView(R.id.tv_more)
        val openHeightSpeed = holder.findView<TextView>(R.id.open_height_speed)
        val toggleRunType = holder.findView<TextView>(R.id.toggle_run_type)

        ViewTracker.getTrackedParent(more)

        holder.setOnClickListener2(R.id.tv_tool, this)
        holder.setOnClickListener2(R.id.tv_manito_fight, this)
        holder.setOnClickListener2(R.id.tv_detail, this)
        holder.setOnClickListener2(R.id.tv_more, this)
        holder.setOnClickListener2(R.id.ll_expand, this)
        holder.setOnClickListener2(R.id.toggle_run_type, this)
        openHeightSpeed?.setOnClickListener(this)

        // Exposure tracking for the tool and detail buttons is attached only when both the bus and
        // the disposable are given. Otherwise these two buttons get no view tracking for this
        // bind.
        if (compositeDisposable != null && trackerBus != null) {
            BiUploadHelper.getInstance().bindTrackerViewAbTest(
                tool,
                true,
                isForcePreview,
                trackerBus,
                compositeDisposable,
                "详情页",
                gameData?.gameEx,
                gameData?.gameEx?.dataFinderId
            )
            BiUploadHelper.getInstance().bindTrackerViewGame(
                detail,
                true,
                isForcePreview,
                trackerBus,
                compositeDisposable,
                "游戏社区",
                gameData?.gameEx?.packageName,
                gameData?.gameEx?.dataFinderId
            )
        }

         // When the bean or its gameEx is null, this whole block is skipped. The views then keep
         // the text and visibility they had before this bind.
         gameData?.gameEx?.let {
            it.packageName.let { pkg ->

                val isAcc = isAccelerated(pkg)
                // The speed-line button is shown only when the package is accelerated and
                // isV001User is false. Any other combination hides it.
                val isV001 =
                    PrefsHelper.getInstance().isV001User(AppContext.currentApplication())
                if (isAcc && !isV001) {
                    openHeightSpeed?.visibility = View.VISIBLE
                } else {
                    openHeightSpeed?.visibility = View.GONE
                }

                // When the special-package test is on, the run-type toggle is shown and the speed
                // button gets the fast_connect label. When it is off, the toggle is hidden and the
                // speed button gets vip_detail_item_title.
                val abEnableSpecialPkg = AbTestCnHelper.isSpecialPkgEnabled(pkg)

                if (abEnableSpecialPkg) {
                    val application = AppContext.currentApplication()
                    val sp = SharedPrefsHelper.open(application, "sp_config")
                    val key  = String.format("sp_key_special_pkg_run_type_%s", pkg)
                    // Defaults to 2 when the key is missing. For package "a.b" the key is
                    // "sp_key_special_pkg_run_type_a.b", the same key onToggleRunType reads.
                    val runType = sp.getInt(key, 2)
                    toggleRunType?.visibility = View.VISIBLE
                    openHeightSpeed.text = application.getString(R.string.fast_connect)
                    if (runType == 2) {
                        GameTypeHelper.getOrCreateGameType(pkg)?.let {
                            // Sets bit 0x080 and leaves the other bits alone. A null ext becomes
                            // 0x080, and ext 0x001 becomes 0x081.
                            it.ext = (it.ext ?: 0).or(0x080)
                        }
                        toggleRunType?.text = application.getString(R.string.run_on_native)
                    } else {
                        GameTypeHelper.getOrCreateGameType(pkg)?.let {
                            // Clears bit 0x080 and keeps the rest, so ext 0x081 becomes 0x001 and
                            // a null ext becomes 0.
                            it.ext = (it.ext ?: 0).and(0x080.inv())
                        }
                        toggleRunType?.text = application.getString(R.string.run_in_op)
                    }
                } else {
                    toggleRunType?.visibility = View.GONE
                    openHeightSpeed.text = AppContext.currentApplication().getString(R.string.vip_detail_item_title)
                }

                if (tool != null) {
                     // Uses the same test as onToolClick, so the label always matches what a tap
                     // will do. A non-empty toolActionUrl for a verified user gives the orange
                     // recharge style. Otherwise hasDetail gives the blue details style, and with
                     // neither the button is hidden.
                     if (!TextUtils.isEmpty(it.toolActionUrl) && UserInfoHelper.getInstance().isVerified) {
                         tool.text = AppContext.currentApplication().getString(R.string.game_recharge)
                         tool.setBackgroundResource(R.drawable.bg_corner8_hw_orange_solid)
                         tool.setTextColor(Color.parseColor("#FFB11C"))
                         tool.setCompoundDrawablesWithIntrinsicBounds(AppContext.currentApplication().getDrawable(R.drawable.hw_tool),null, null, null)
                         if (tool.visibility != View.VISIBLE) {
                             tool.visibility = View.VISIBLE
                         }
                    } else {
                        if (it.hasDetail) {

                            tool.text = AppContext.currentApplication().getString(R.string.details)
                            tool.setBackgroundResource(R.drawable.bg_corner8_hw_blue_solid)
                            tool.setTextColor(Color.parseColor("#10B8A2"))
                            tool.setCompoundDrawablesWithIntrinsicBounds(AppContext.currentApplication().getDrawable(R.drawable.hw_detail),null, null, null)
                            if (tool.visibility != View.VISIBLE) {
                                tool.visibility = View.VISIBLE
                            }
                        } else {
                            tool.visibility = View.GONE
                        }
                    }
                }



                if (manitoFight != null) {
                    // Visible only when all three hold: a non-zero startCommunityId, voice rooms
                    // enabled, and hasVoiceRoom on the item.
                    if (it.startCommunityId != 0 && GamesCommunityHelper.voiceRoomEnabled) {
                        if (it.hasVoiceRoom) {
                            manitoFight.visibility = View.VISIBLE
                        } else {
                            manitoFight.visibility = View.GONE
                        }
                    } else {
                        manitoFight.visibility = View.GONE
                    }
                }

                if (detail != null) {
                    if (it.startCommunityId != 0) {
                        // Starts with the community name and switches to organize_team only when
                        // voice rooms are enabled and the item has one. This matches the
                        // voiceEnable flag that onStarClick passes.
                        var detailTxt: CharSequence? = CommunityHelper2.getCommunityName()
                        if (GamesCommunityHelper.voiceRoomEnabled) {
                            if (it.hasVoiceRoom) {
                                detailTxt = holder.itemView.context.getString(R.string.organize_team)
                            }
                        }
                        detail.text = detailTxt

                        if (detail.visibility != View.VISIBLE) {
                            detail.visibility = View.VISIBLE
                        }

                    } else {
                        // With no community id, only a game-type-one item shows the button,
                        // labelled square, and a tap opens the community tab. Any other item hides
                        // it.
                        if (it.isGameTypeOne()) {
                            detail.text = AppContext.currentApplication().getString(R.string.square)
                            if (detail.visibility != View.VISIBLE) {
                                detail.visibility = View.VISIBLE
                            }
                        } else {
                            if (detail.visibility != View.GONE) {
                                detail.visibility = View.GONE
                            }
                        }
                    }
                }
                // Registered plugin packages hide the more button. Every other package shows it.
                val visibility = if (PluginUtil.isRegisteredPlugin(pkg)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                more.visibility = visibility
            }


        }
    }

    /**
     * Returns false when the repository has no extra for the package, or when isAccelerate is
     * null.
     */
    private fun isAccelerated(pkg: String?): Boolean {
        val appExtra = AppRepository.getInstance(AppContext.currentApplication()).getAppExtra(pkg)
        return appExtra?.isAccelerate ?: false
    }

    private fun onSpeedLineClick() {
        // When either field is null, the method returns before opening the VIP page, and no click
        // event is reported.
        val frag = fragment ?: return
        val item = gameData?.gameEx ?: return
        VipUtil.openGameMallVip(frag.activity)
        val eventSpeedLineClick = BiEventClick().apply {
            current_page = "启动页"
            page_type = "主页"
            game_name = item.gameName
            game_packagename = item.packageName
            set__items("game", item.packageName)
            button_name = "启动页_游戏卡片_高速线路按钮"
        }
        BiUploadHelper.getInstance().reportClick(eventSpeedLineClick)
    }

    private fun onToolClick() {
        val frag = fragment ?: return
        val item = gameData?.gameEx ?: return
        val event1 = BiEventContent().apply {
            current_page = "启动页"
            page_type = "主页"
            game_name = item.gameName
            game_packagename = item.packageName
            set__items("game", item.packageName)
        }
        // Uses the same condition as the tool label in bind. The button name, content type and
        // link fields of event1 are filled inside the dialog callback, just before the web page
        // opens.
        if (!TextUtils.isEmpty(item.toolActionUrl) && UserInfoHelper.getInstance().isVerified) {
            DialogUtil.showDialog(frag.activity, {
                event1.button_name = "启动页_游戏卡片_道具按钮"
                event1.content_type = "网页链接"
                event1.expose_banner_area = BiLabels.StorePageLabels.launchGameCard
                if (!TextUtils.isEmpty(item.toolActionUrl)) {
                    event1.link_address = item.toolActionUrl
                    event1.link_mapping_name = item.toolActionName
                }
                CommonWebViewActivity.startActivity(frag.activity, item.toolActionUrl)
            }, null, "启动页")
        } else if (item.hasDetail) {
            event1.button_name = "启动页_游戏卡片_详情按钮"
            AppDetailActivity.start(frag.activity, item.packageName, "")
            val biEventContent1 =
                BiEventContent().apply {
                    current_page = "启动页"
                    content_type = "详情页"
                    expose_banner_area = BiLabels.StorePageLabels.launchGameCard
                    game_packagename = item.packageName
                    set__items("game", item.packageName)
                }

            BiEventUploader.getInstance().uploadContentClickEvent(biEventContent1)
        }
        // Reached on every path once fragment and gameEx are present. When neither branch applies,
        // event1 is sent with no button_name.
        BiUploadHelper.getInstance().reportContent(event1)
    }

    private fun onCreateTeamClick() {
        // The room is entered or created only when an activity and gameEx both exist. The click
        // event below is reported either way.
        fragment?.activity?.let { activity ->
            gameData?.gameEx?.let {
                VoiceRoomHelper2.enterOrCreateRoom(activity, it.startCommunityId)
            }
        }

        val event = BiEventClick().apply {
            current_page = "启动页"
            page_type = "主页"
            button_name = "启动页_游戏卡片_创建带打按钮"
        }
        BiUploadHelper.getInstance().reportClick(event)
    }

    private fun onStarClick() {
        val item = gameData?.gameEx ?: return
        var context: Context? = null
        // A non-zero community id opens that community's detail page with the voice-room flag. A
        // zero id opens the community tab instead. Both events below are reported on either route.
        if (item.startCommunityId != 0) {
            context = fragment?.context
            val voiceEnable =
                GamesCommunityHelper.voiceRoomEnabled && item.hasVoiceRoom
            CommunityDetailActivity.startWithFlag(context, item.startCommunityId, voiceEnable)
        } else {
            MainTabNavigator.openCommunityPage(fragment?.activity)
        }
        val event = BiEventClick().apply {
            current_page = "启动页"
            page_type = "主页"
            game_name = item.gameName
            game_packagename = item.packageName
            set__items("game", item.packageName)
            button_name = "启动页_游戏卡片_星球按钮"
        }
        BiUploadHelper.getInstance().reportClick(event)
        val biEventContent =
            BiEventContent().apply {
                current_page = "启动页"
                content_type = "游戏社区"
                expose_banner_area = BiLabels.StorePageLabels.launchGameCard
                game_packagename = item.packageName
                set__items("game", item.packageName)
            }
        BiEventUploader.getInstance().uploadContentClickEvent(biEventContent)
    }

    private fun onMoreClick() {
        val item = gameData?.gameEx ?: return
        // Posts only the package name. Whatever subscribes to AppUpdateEvent decides what happens,
        // and this method also reports a dialog-show event.
        RxBus.getInstance().post(AppUpdateEvent(item.packageName))

        val dialogCommLog = BiEventDialogShow().apply {
            dialog_name = "启动页_长按游戏弹窗"
            dialog_type = "弹窗"
            current_page = "启动页"
            game_packagename = item.packageName
        }
        BiUploadHelper.getInstance().reportDialogShowEvent(dialogCommLog)
    }

    private fun onToggleRunType() {
        val frag = fragment ?: return
        val childFm = frag.childFragmentManager
        val application = AppContext.currentApplication()
        val sp = SharedPrefsHelper.open(application, "sp_config")
        // A null fragment stops the method early, but a null gameEx does not. A null packageName
        // still builds a key, ending in "null", which reads the default 2.
        val gameName =  gameData?.gameEx?.gameName
        val pkg = gameData?.gameEx?.packageName
        val key  = String.format("sp_key_special_pkg_run_type_%s", pkg)
        val userPrefer = sp.getInt(key, 2)
        // A stored 2 selects run_in_op_msg and any other value selects run_on_native_msg. Each
        // message is formatted with the game name, which may be null.
        var runTips = if (userPrefer == 2) {
            application.getString(R.string.run_in_op_msg,  gameName)
        } else {
            application.getString(R.string.run_on_native_msg,  gameName)
        }

        // Shown through the child fragment manager with an empty tag. The left button only
        // dismisses the dialog.
        ContainerDialog.Builder().setTitle(application.getString(R.string.tips))
            .setMessage(runTips)
            .setLeftText(application.getString(R.string.cancel))
            .setLeftClickListener(ContainerDialog.OnButtonClickListener {
              it.dismissAllowingStateLoss()
            })
            .setRightText(application.getString(R.string.confirm_toggle))
            .setRightClickListener(ContainerDialog.OnButtonClickListener {
                // On confirm, the dialog is dismissed and the run type is changed only for a
                // non-empty package name. The refresh is then posted even when nothing was
                // changed.
                it.dismissAllowingStateLoss()
                val pkgName = gameData?.gameEx?.packageName
                if (!TextUtils.isEmpty(pkgName)) {
                    AbTestCnHelper.changeSpecialPkgRunType(AppContext.currentApplication(), pkgName ?: "")
                }
                notifyRefresh()
            })
            .build()
            .show(childFm, "")
    }

    /**
     * Posts NotifyMixCardItem(0) on RxBus, so the card shows the new run type only through
     * whatever subscribers do with that event.
     */
    fun notifyRefresh(){
        RxBus.getInstance().post(NotifyMixCardItem(0))
    }

    private fun showOpenAppListDialog() {
        // Posts a plain string event, which subscribers must match on that exact string.
        RxBus.getInstance().post("open_app_list_dialog")
    }
}
