/*
 * Drives the launcher page's game card header. It finds the header's views once, routes every
 * button click to itself and redraws the card whenever a game is bound. Games arrive through
 * bindGameInfo and bindAppInfo, which are called directly or from the RxBus events subscribed in
 * onCreate. The last AbTestGame is kept in gameInfo, and refresh, update and the click handlers
 * all work from it. Button visibility is decided in one pass in bindGameInfo, and each click
 * handler opens a page, dialog or room and then reports analytics events.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.bytedancebi.labels.BiLabels
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.mibelor.bytedancebi.viewtracker.ExTextView
import com.mibelor.ggspace.main.R
import com.mibelor.view.dialog.ContainerDialog
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.community.helper.CommunityHelper2
import com.galtenor.kxqp.community.helper.GamesCommunityHelper
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.community.ui.CommunityDetailActivity
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.main.MainTabNavigator
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.AppUpdateEvent
import com.galtenor.kxqp.gs.ui.abtestap.SelectGame
import com.galtenor.kxqp.gs.ui.abtestap.account.AccountFunRepo
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.GameTypeHelper
import com.galtenor.kxqp.gs.util.GlideUtil
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.gs.view.AccButton
import com.galtenor.kxqp.gs.view.HeaderBorderView
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.util.PrefsHelper
import com.zero.support.core.AppContext
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * One instance is the single click listener for every header button, dispatching on view id, and
 * also the owning fragment's lifecycle observer.
 */
class ABdiAppHeader(private val fragment: Fragment, view: ViewGroup) : View.OnClickListener,
    DefaultLifecycleObserver {
    /**
     * Holds the RxBus subscriptions created in onCreate; they are disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()
    private val headerView = view
    private var gameIcon: ImageView? = null
    private var gameNameView: TextView? = null
    private var accButton: AccButton? = null
    private var headerLayout: LinearLayout? = null
    private var toolButton: ExTextView? = null
    private var communityButton: ExTextView? = null
    private var detailButton: ExTextView? = null
    private var moreButton: TextView? = null
    private var speedButton: TextView? = null
    private var borderView: HeaderBorderView? = null

    /**
     * The last game given to bindGameInfo. Null means no game is selected: the icon then opens the
     * import page and several click handlers return early.
     */
    private var gameInfo: AbTestGame? = null

    /**
     * 切换运行模式
     */
    private var runTypeToggle: TextView? = null

    init {
        gameIcon = headerView.findViewById(R.id.iv_di_game)
        gameNameView = headerView.findViewById(R.id.tv_game_name)
        accButton = headerView.findViewById(R.id.acc_btn)
        headerLayout = headerView.findViewById(R.id.ll_header)
        toolButton = headerView.findViewById(R.id.tv_tool)
        communityButton = headerView.findViewById(R.id.tv_manito_fight)
        detailButton = headerView.findViewById(R.id.tv_detail)
        moreButton = headerView.findViewById(R.id.tv_more)
        speedButton = headerView.findViewById(R.id.open_height_speed)
        borderView = headerView.findViewById(R.id.fl_start_bg)
        runTypeToggle = headerView.findViewById(R.id.toggle_run_type)

        // The expand section is always hidden in this header.
        headerView.findViewById<ViewGroup>(R.id.ll_expand)?.let {
            it.visibility = View.GONE
        }
        // When GSUtil reports the prepared environment for this context, the header row gets a
        // fixed top margin. The value 10 is assigned directly as pixels, while setHeaderTopMargin
        // converts from dp.
        val result = GSUtil.isPrepareEnvironmentResult(fragment.context,false)
        if(result){
            (headerLayout?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                topMargin = 10
            }
        }
        headerView.rootView?.findViewById<LinearLayout>(R.id.card_tool)?.let {

        }
        // Recolors the enclosing home container, found through the root view, with the header's
        // main background color.
        headerView.rootView?.findViewById<FrameLayout>(R.id.fl_home_v2)?.also {
            it.setBackgroundResource(R.color.ab_di_main_bg)
        }
        // The status bar is styled only when the fragment is attached to an activity, because
        // requireActivity would throw otherwise.
        if(fragment.activity != null){
            StatusBarHelper.applyStatusBar(fragment.requireActivity())
        }
        gameIcon?.setOnClickListener(this)
        toolButton?.setOnClickListener(this)
        communityButton?.setOnClickListener(this)
        detailButton?.setOnClickListener(this)
        speedButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)
        runTypeToggle?.setOnClickListener(this)
        // Registers this header with AbTestLauncher, then observes the fragment. addObserver
        // dispatches onCreate at once if the fragment is already created, which sets up the bus
        // subscriptions.
        AbTestLauncher.setAppHeader(this)
        fragment.lifecycle.addObserver(this)
        // gameInfo is still null here, so the header starts in its empty state with every action
        // button and the run-type toggle hidden.
        bindGameInfo(gameInfo)
    }

    /**
     * Converts dp to pixels with the application's density and uses the result as the top margin.
     * It has no effect unless the header row has LinearLayout params.
     */
    fun setHeaderTopMargin(dp: Float) {
        val margin = DensityUtil.dp2px(AppContext.application, dp)
        (headerLayout?.layoutParams as? LinearLayout.LayoutParams)?.apply {
            topMargin = margin
        }
    }

    /**
     * Rebuilds the whole card for one game. A null game hides the action buttons but leaves
     * gameInfo, icon and name as they were. Otherwise buttonCount starts at 3 and drops by one for
     * each of the speed button, run-type toggle, tool button and community button that ends up
     * shown. The detail button can appear only while the count stays above zero. Example: a
     * non-VIP user on an accelerated game with the toggle and a tool URL, while verified, gives
     * 3-1-1-1 = 0, so the detail button is hidden.
     */
    fun bindGameInfo(game: AbTestGame?) {
        if(game == null) {
            accButton?.visibility = View.GONE
            toolButton?.visibility = View.GONE
            communityButton?.visibility = View.GONE
            detailButton?.visibility = View.GONE
            moreButton?.visibility = View.GONE
            speedButton?.visibility = View.GONE
            hideToggleRunType()
            return
        }
        accButton?.visibility = View.VISIBLE
        // The border color comes from the dominant color of the new game's icon and is set before
        // gameInfo is replaced.
        borderView?.setStartColor(AccountFunRepo.instance.getDominantColor(game?.appInfo?.appIconPath))
        gameInfo = game
        accButton?.bind(game.appInfo)
        accButton?.setVipStatus(PrefsHelper.getInstance().isV001User(AppContext.application))
        GlideUtil.loadIconWithDefaultHolder(fragment.context, game.appInfo?.getIconPath(), gameIcon)
        gameNameView?.text = game.appInfo?.appName
        // The more button appears only for packages that are not registered as plugins.
        moreButton?.also { more ->
            if (!PluginUtil.isRegisteredPlugin(game?.packageName)) {
                more.visibility = View.VISIBLE
            } else {
                more.visibility = View.GONE
            }
        }
        val isAcc = isAccelerate(game?.packageName)
        val vipUser = PrefsHelper.getInstance().isV001User(AppContext.application)
        var buttonCount = 3
        // The speed button shows only for non-VIP users on games that AppRepository marks as
        // accelerated. It is hidden for VIP users or non-accelerated games.
        speedButton?.also {
            if(!isAcc || vipUser){
                it.visibility = View.GONE
            }else{
                it.visibility = View.VISIBLE
                buttonCount--
            }
        }
        // A null package is checked as an empty string. Packages without the special flag get no
        // toggle, and the speed button is labelled with the VIP detail title. Special packages get
        // the toggle, a fast-connect label and their stored run type applied.
        if(!AbTestCnHelper.isSpecialPkgEnabled(game?.packageName ?: "")) {
            hideToggleRunType()
            speedButton?.text = AppContext.application.getString(R.string.vip_detail_item_title)
        } else {
            // showRunTypeDialog reads the same preference file and per-package key. A missing
            // entry counts as run type 2.
            val spConfig = SharedPrefsHelper.open(AppContext.application, "sp_config")
            val key = String.format("sp_key_special_pkg_run_type_%s", game.packageName)
            val runType = spConfig.getInt(key, 2)
            showToggleRunType()
            buttonCount--

            speedButton?.text = AppContext.application.getString(R.string.fast_connect)
            // Run type 1 clears bit 0x80 in the game type's ext value, and any other value sets
            // it; the toggle label is picked to match. Example: ext 0x81 becomes 0x01 for type 1
            // and stays 0x81 otherwise.
            if(runType == 1) {
                val type = GameTypeHelper.getOrCreateGameType(game.packageName)
                type?.ext = (type?.ext ?: 0) and 0x80.inv()
                runTypeToggle?.text = AppContext.application.getString(R.string.run_in_op)
            } else {
                val type = GameTypeHelper.getOrCreateGameType(game.packageName)
                type?.ext = (type?.ext ?: 0) or 0x80
                runTypeToggle?.text = AppContext.application.getString(R.string.run_on_native)
            }
        }
        toolButton?.also {
            // The tool button has three states. It uses the recharge style when the game has a
            // tool URL and the user is verified, it is hidden when the game has no detail page,
            // and it uses the details style otherwise. onGameCardClick uses the same tests to
            // choose its action.
            if (!TextUtils.isEmpty(game.toolActionUrl) && UserInfoHelper.getInstance().isVerified()) {
                it.text = AppContext.application.getString(R.string.game_recharge)
                it.setBackgroundResource(R.drawable.bg_corner8_hw_orange_solid)
                it.setTextColor(Color.parseColor("#FFB11C"))
                val drawable = AppContext.application.getDrawable(R.drawable.hw_tool)
                it.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null, null)
                if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
                buttonCount--
            } else if(!game.hasDetail){
                it.visibility = View.GONE
            } else {
                it.text = AppContext.application.getString(R.string.details)
                it.setBackgroundResource(R.drawable.bg_corner8_hw_blue_solid)
                it.setTextColor(Color.parseColor("#10B8A2"))
                val drawable = AppContext.application.getDrawable(R.drawable.hw_detail)
                it.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null, null)
                if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
                buttonCount--
            }
        }
        communityButton?.also {
            // The community button needs a nonzero community id, voice rooms enabled globally and
            // a voice room for this game. Only then is it shown and counted against buttonCount.
            if (game.startCommunityId == 0 || !GamesCommunityHelper.voiceRoomEnabled) {
                it.visibility = View.GONE
            } else {
                if(game.hasVoiceRoom){
                    buttonCount--
                    it.visibility = View.VISIBLE
                }else{
                    it.visibility = View.GONE
                }
            }
        }
        detailButton?.also {
            // This check comes first, so once three other buttons are shown, the detail button is
            // hidden whatever the community or game type.
            if(buttonCount <= 0){
                it.visibility = View.GONE
            }else if (game.startCommunityId != 0) {
                val defaultText = CommunityHelper2.getCommunityName()
                val text = if (GamesCommunityHelper.voiceRoomEnabled) {
                    val hasVoiceRoom = game.hasVoiceRoom
                    if (hasVoiceRoom) {
                        AppContext.application.getString(R.string.organize_team)
                    } else {
                        defaultText
                    }
                } else {
                    defaultText
                }
                it.text = text
                if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
            }else if (game.isGameTypeOne()) {
                it.text = AppContext.application.getString(R.string.square)
                if (it.visibility != View.VISIBLE) it.visibility = View.VISIBLE
            } else {
                if (it.visibility != View.GONE) it.visibility = View.GONE
            }
        }
    }

    /**
     * Non-null info refreshes only the icon, the name and the accelerate button binding, leaving
     * gameInfo and the other buttons unchanged. Null info shows the add placeholder, clears
     * gameInfo and rebinds, so every action button is hidden.
     */
    fun bindAppInfo(info: GaltenorAppInfo?) {
        if(info != null) {
            GlideUtil.loadIconWithDefaultHolder(fragment.context, info.getIconPath(), gameIcon)
            gameNameView?.text = info.appName
            accButton?.bind(info)
        }else {
            gameIcon?.setImageResource(R.drawable.ab_di_add)
            gameNameView?.text = ""
            accButton?.visibility = View.GONE
            gameInfo = null
            bindGameInfo(gameInfo)
        }
    }

    /**
     * Tracker.onClick runs first for every click, including ids not handled below.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when(v?.id) {
            // With no bound game or app info, the icon opens the import page; otherwise it starts
            // the game through the accelerate button.
            R.id.iv_di_game -> {
                if(gameInfo == null || gameInfo?.appInfo == null){
                    onEnterImportPage()
                }else {
                    onAccelerateClick()
                }
            }
            R.id.tv_detail -> onCommunityClick()
            R.id.tv_manito_fight -> onFightClick()
            R.id.tv_tool -> onGameCardClick()
            R.id.open_height_speed -> onSpeedLineClick()
            // The more button reuses the long-press handler.
            R.id.tv_more -> onGameLongPress()
            R.id.toggle_run_type -> {
                showRunTypeDialog()
            }
        }
    }

    /**
     * Rebinds only the accelerate button to the current app info and leaves button visibility
     * alone. refresh reruns the full bindGameInfo instead.
     */
    fun update() {
        accButton?.bind(gameInfo?.appInfo)
    }

    fun refresh() {
        bindGameInfo(gameInfo)
    }

    private fun onAccelerateClick() {
        accButton?.startGame()
    }

    /**
     * Repeats bindGameInfo's tool-button test so the action matches the label. A verified user
     * with a tool URL gets the web page. Otherwise a game with details opens AppDetailActivity and
     * uploads an extra detail content click. The general content event is reported in every case,
     * even when neither branch applies.
     */
    private fun onGameCardClick() {
        val gameInfo = gameInfo ?: return
        val content = BiEventContent()
        content.current_page = "启动页"
        content.page_type = "主页"
        content.game_name = gameInfo.gameName
        content.game_packagename = gameInfo.packageName
        content.set__items("game",gameInfo.packageName)
        if (!TextUtils.isEmpty(gameInfo.toolActionUrl)
            && UserInfoHelper.getInstance().isVerified()
        ) {
            content.button_name = "启动页_游戏卡片_道具按钮"
            content.content_type = "网页链接"
            content.expose_banner_area = BiLabels.StorePageLabels.launchGameCard
            if (!TextUtils.isEmpty(gameInfo.toolActionUrl)) {
                content.link_address = gameInfo.toolActionUrl
                content.link_mapping_name = gameInfo.toolActionName
            }
            CommonWebViewActivity.startActivity(
                fragment.activity,
                gameInfo.toolActionUrl
            )
        } else {
            if (gameInfo.hasDetail) {
                content.button_name = "启动页_游戏卡片_详情按钮"
                AppDetailActivity.start(
                    fragment.activity,
                    gameInfo.packageName,
                    ""
                )
                val detailContent = BiEventContent()
                detailContent.current_page = "启动页"
                detailContent.content_type = "详情页"
                detailContent.expose_banner_area = BiLabels.StorePageLabels.launchGameCard
                detailContent.game_packagename = gameInfo.packageName
                detailContent.set__items("game", gameInfo.packageName)
                BiEventUploader.getInstance().uploadContentClickEvent(detailContent)
            }
        }
        BiUploadHelper.getInstance().reportContent(content)
    }

    /**
     * Enters or creates the voice room only when the fragment has an activity and a game is bound.
     * The click event is reported either way.
     */
    private fun onFightClick() {
        fragment.activity?.also {
            gameInfo?.apply { VoiceRoomHelper2.enterOrCreateRoom(it,startCommunityId) }
        }
        val content = BiEventClick()
        content.current_page = "启动页"
        content.page_type = "主页"
        content.button_name = "启动页_游戏卡片_创建带打按钮"
        BiUploadHelper.getInstance().reportClick(content)
    }

    /**
     * A nonzero community id opens that community with the voice-room flag set when both the
     * global switch and the game allow it, the same test that labels the detail button
     * organize_team. Id 0 falls back to the main community tab. A click event and a content click
     * event are then both reported.
     */
    private fun onCommunityClick() {
        val gameInfo = gameInfo
        if(gameInfo == null){
            return
        }
        val communityId = gameInfo.startCommunityId
        if (communityId != 0) {
            CommunityDetailActivity.startWithFlag(
                fragment.context, communityId,
                GamesCommunityHelper.voiceRoomEnabled && gameInfo.hasVoiceRoom
            )
        } else {
            MainTabNavigator.openCommunityPage(fragment.activity)
        }
        val click = BiEventClick()
        click.current_page = "启动页"
        click.page_type = "主页"
        click.game_name = gameInfo.gameName
        click.game_packagename = gameInfo.packageName
        click.set__items("game", gameInfo.packageName)
        click.button_name = "启动页_游戏卡片_星球按钮"
        BiUploadHelper.getInstance().reportClick(click)
        val content = BiEventContent()
        content.current_page = "启动页"
        content.content_type = "游戏社区"
        content.expose_banner_area = BiLabels.StorePageLabels.launchGameCard
        content.game_packagename = gameInfo.packageName
        content.set__items("game",gameInfo.packageName)
        BiEventUploader.getInstance().uploadContentClickEvent(content)
    }

    private fun showToggleRunType() {
        runTypeToggle?.visibility = View.VISIBLE
    }

    private fun hideToggleRunType() {
        runTypeToggle?.visibility = View.GONE
    }

    /**
     * Reads the current run type with the same key and default 2 as bindGameInfo to choose the
     * dialog message. Cancel only dismisses. Confirm asks AbTestCnHelper to change the run type
     * when the package is non-empty, then calls refresh so the toggle label and the ext bit are
     * recomputed from the stored value.
     */
    private fun showRunTypeDialog() {
        fragment.childFragmentManager?.also { f ->
            val context = AppContext.application
            val spConfig = SharedPrefsHelper.open(context, "sp_config")
            val key = String.format("sp_key_special_pkg_run_type_%s", gameInfo?.packageName)
            val runType = spConfig.getInt(key, 2)
            val msgString = if(runType == 2) {
                context.getString(R.string.run_in_op_msg, gameInfo?.gameName)
            } else {
                context.getString(R.string.run_on_native_msg, gameInfo?.gameName)
            }
            ContainerDialog.Builder()
                .setTitle(context.getString(R.string.tips))
                .setMessage(msgString)
                .setLeftText(context.getString(R.string.cancel))
                .setLeftClickListener {
                    it.dismissAllowingStateLoss()
                }
                .setRightText(context.getString(R.string.confirm_toggle))
                .setRightClickListener {
                    it.dismissAllowingStateLoss()
                    val gameInfo = gameInfo
                    if (gameInfo != null && !TextUtils.isEmpty(gameInfo.packageName)) {
                        AbTestCnHelper.changeSpecialPkgRunType(context, gameInfo.packageName)
                    }
                    refresh()
                }.build()
                .show(f, "")
        }
    }

    /**
     * Reports a dialog-show event for the bound package after posting, and does nothing when no
     * game is bound.
     */
    private fun onGameLongPress() {
        // 发送消息事件
        val gameInfo = gameInfo ?: return

        RxBus.getInstance().post(AppUpdateEvent(gameInfo.packageName))
        val biEventDialogShow = BiEventDialogShow()
        biEventDialogShow.dialog_name = "启动页_长按游戏弹窗"
        biEventDialogShow.dialog_type = "弹窗"
        biEventDialogShow.current_page = "启动页"
        biEventDialogShow.game_packagename = gameInfo.packageName
        BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow)
    }

    /**
     * Returns false when AppRepository has no extra record for the package.
     */
    private fun isAccelerate(pkg:String?): Boolean {
        val extra = AppRepository.getInstance(AppContext.application).getAppExtra(pkg)
        return extra?.isAccelerate ?: false
    }

    /**
     * Posts a plain string event on RxBus instead of navigating directly.
     */
    private fun onEnterImportPage() {
        RxBus.getInstance().post("enter_import_page")
    }

    /**
     * Opens the VIP mall and reports the click even when no game is bound; the game fields in the
     * event are then null.
     */
    private fun onSpeedLineClick() {
        VipUtil.openGameMallVip(fragment.activity)
        val gameInfo = gameInfo
        val click = BiEventClick()
        click.current_page = "启动页"
        click.page_type = "主页"
        click.game_name = gameInfo?.gameName
        click.game_packagename = gameInfo?.packageName
        click.set__items("game",gameInfo?.packageName)
        click.button_name = "启动页_游戏卡片_高速线路按钮"
        BiUploadHelper.getInstance().reportClick(click)
    }

    /**
     * Both subscriptions observe on the main thread because their handlers change views.
     * AbTestGame events rebind the whole card, and SelectGame events go through bindAppInfo.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        disposables.add(
            RxBus.getInstance().toObservable(AbTestGame::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    bindGameInfo(it)
                }
        )
        disposables.add(
            RxBus.getInstance().toObservable(SelectGame::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    bindAppInfo(it.app)
                }
        )
    }

    /**
     * Disposing the composite ends both subscriptions, so bus events stop reaching this header's
     * views once the fragment is destroyed. A disposed CompositeDisposable also disposes anything
     * added to it later.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        disposables.dispose()
        super.onDestroy(owner)
    }
}
