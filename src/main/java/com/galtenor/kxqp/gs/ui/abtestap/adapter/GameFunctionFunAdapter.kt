/*
 * A RecyclerView adapter that draws one row of per-game function buttons. Each button gets
 * analytics binding when it is shown, and a tap is sent by its type string to a handler that opens
 * a screen, a dialog, a proxied browser page or an RxBus event. updateFunctions replaces the held
 * list and game. onBindViewHolder reads entries from that list, stamps each button into
 * itemView.tag and registers the adapter as click listener, and onClick reads that tag back to
 * pick a handler. Icons and backgrounds come from the shared styles map. Handlers need the
 * fragment attached. The owner should set disposables, viewTracker and exposeEnabled before
 * binding, because exposure tracking passes them on.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import accelerate.RunPositionSwitcher
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zero.support.core.AppContext
import biarea.BiArea
import bicontent.ContentReporter
import bievent.BiEventManager
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventContent
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay
import com.mibelor.bytedancebi.bean.BiEventPageOpen
import com.mibelor.bytedancebi.viewtracker.ExFrameLayout
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.BaseMultiListAdapter
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.community.helper.GamesCommunityHelper
import com.galtenor.kxqp.community.ui.AppDetailActivity
import com.galtenor.kxqp.community.ui.CommunityDetailActivity
import com.galtenor.kxqp.gs.ab.AbTestFunctionRecorder
import com.galtenor.kxqp.gs.bean.ProxyConfigHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.viewModel.GameFunctionButton
import com.galtenor.kxqp.gs.ui.home.MainFragment
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity
import com.galtenor.kxqp.gs.util.AntiDropUtil
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.DialogHelper
import com.galtenor.kxqp.gs.util.HighSpeedHelper
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.ProcessManager
import com.galtenor.kxqp.gs.util.TimeFormatter
import com.galtenor.kxqp.gs.util.UrlOpener
import communityentry.CommunityEntry
import engine.VirtualEngine
import event.RunPositionChangedEvent
import event.ShowMoreEvent
import com.mibelor.glide.ImageLoader
import io.reactivex.disposables.CompositeDisposable
import com.galtenor.kxqp.util.GsonHolder
import com.galtenor.kxqp.repository.AppRepository
import router.SchemeRouter
import com.galtenor.kxqp.bitmap.ui.RxBus
import status.VipStatus
import teamup.TeamUpHelper
import widget.LoadingDialog

/**
 * mFragment supplies the context, activity and child fragment manager that the handlers use, and
 * itemId is the one layout used for every row. list is kept by reference and changed in place by
 * updateFunctions, so the caller's list changes with it. gameEx is the game whose package and
 * links the handlers report and open.
 */
class GameFunctionFunAdapter(
    private var mFragment: Fragment?,
    private var itemId: Int,
    private val list: MutableList<GameFunctionButton>,
    private var gameEx: AbTestGame?
) :
    BaseMultiListAdapter<Any>(), View.OnClickListener {

    /**
     * These three fields are only handed to bindExposure for "charge" and "plant" rows and are
     * null or false until the owner assigns them.
     */
    var disposables: CompositeDisposable? = null
    var viewTracker: ViewTrackerRxBus? = null
    var exposeEnabled = false
    companion object {
        /* 记录已经展示的功能id */
        private val displayedIds = HashSet<Int>()
        /**
         * Button type maps to icon and background. A type missing from the map, such as "acc_url"
         * or "cdk_url", gets a null style, so its icon, text color and background are left as the
         * recycled view had them. An iconId of 0 hides the icon.
         */
        private val styles = mapOf(
            "" to GameFunStyle(backgroundColorId = "", iconId = R.drawable.server_game_function),
            "normal_url" to GameFunStyle(backgroundColorId = "", iconId = R.drawable.server_game_function),
            "" to GameFunStyle(backgroundColorId = "", iconId = R.drawable.cdk_entrance_icon),
            "run_position" to GameFunStyle(backgroundColorId = "", iconId = R.drawable.ic_toggle_blue),
            "open_height_speed" to GameFunStyle(backgroundColorId = "", iconId = R.drawable.icon_booster),
            "fight_together" to GameFunStyle(backgroundColorId = "#FBEFFE", iconId = R.drawable.ic_launcher_manito_fight),
            "plant" to GameFunStyle(backgroundColorId = "#FBEFFE", iconId = R.drawable.hw_star),
            "detail" to GameFunStyle(backgroundColorId = "", iconId = R.drawable.hw_detail),
            "charge" to GameFunStyle(backgroundColorId = "", iconId = R.drawable.hw_tool),
            "anti_drop" to GameFunStyle(backgroundColorId = "", iconId = R.drawable.icon_anti_drop),
            "more" to GameFunStyle(backgroundColorId = "", iconId = 0)
        )
    }

    /**
     * viewType is ignored, so every row inflates the same itemId layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.createViewHolder(parent.context, parent, itemId)
    }

    /**
     * Binds analytics first and then appearance. Positions past the end of the list are skipped
     * rather than throwing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position < list.size) {
            val function = list[position]
            // This writes into the shared GameFunctionButton, so order is only set once the item
            // has been bound. openFunctionUrl later reports it as expose_banner_order, so the
            // first item reports "1".
            function.position = position + 1//这里记录的是下标，从0开始，换成位置，则加1
            when (function.type) {
                "charge" -> {
                    // Charge and plant rows also register view exposure on the ll_game_function
                    // container, using the adapter's tracker state and the game's exposeExtra,
                    // besides the plain view data.
                    val t = BiEventManager.getInstance()
                    val view: View = holder.findView<View>(R.id.ll_game_function)
                    t.bindExposure(
                        view,
                        true,
                        exposeEnabled,
                        viewTracker,
                        disposables,
                        "",
                        gameEx,
                        gameEx?.exposeExtra
                    )
                    BiUploadHelper.bindViewData(holder.itemView, "", null, "", gameEx?.packageName)
                }
                "plant" -> {
                    val t = BiEventManager.getInstance()
                    val view: View = holder.findView<View>(R.id.ll_game_function)
                    t.bindExposure(
                        view,
                        true,
                        exposeEnabled,
                        viewTracker,
                        disposables,
                        "",
                        gameEx,
                        gameEx?.exposeExtra
                    )
                    BiUploadHelper.bindViewData(holder.itemView, "", null, "", gameEx?.packageName)
                }
                "open_height_speed" -> {
                    BiUploadHelper.bindViewData(holder.itemView, "", null, "", gameEx?.packageName)
                }
                "run_position" -> {
                    // Unlike the other types, the fourth argument here is null.
                    BiUploadHelper.bindViewData(holder.itemView, "", null, null, gameEx?.packageName)
                }
                "detail" -> {
                    BiUploadHelper.bindViewData(holder.itemView, "", null, "", gameEx?.packageName)
                }
                "fight_together" -> {
                    BiUploadHelper.bindViewData(holder.itemView, "", null, "", gameEx?.packageName)
                }
                "more" -> {
                    BiUploadHelper.bindViewData(holder.itemView, "", null, "", gameEx?.packageName)
                }
                "anti_drop" -> {
                    BiUploadHelper.bindViewData(holder.itemView, "", null, "", gameEx?.packageName)
                }
                "normal_url", "" -> {
                    //instance 不同，id 相同的功能，只提交一次
                    if (!displayedIds.contains(function.id)) {
                        // The id is recorded before the event is built, so rebinding the same row
                        // while scrolling, or after notifyDataSetChanged, does not send a second
                        // feature-display report.
                        displayedIds.add(function.id)

                        val biEventFeatureDisplay = BiEventFeatureDisplay()
                        biEventFeatureDisplay.current_page = ""
                        biEventFeatureDisplay.setFunction_name(function.name)
                        biEventFeatureDisplay.game_packagename = function.packageName
                        biEventFeatureDisplay.set__items("game", function.packageName)
                        BiEventManager.getInstance().reportFeatureDisplay(biEventFeatureDisplay)
                    }
                }
            }
            // Tag and listener are set on every bind because holders are recycled. onClick relies
            // on the tag being the button of the row's current position.
            holder.itemView.tag = function
            holder.itemView.setOnClickListener(this)

            // Style lookup uses the raw type string. When it is null, only the text and red point
            // are updated.
            val style = styles[function.type]
            holder.findView<TextView>(R.id.tv_game_function).text = function.name
            holder.findView<ImageView>(R.id.iv_game_function_red_point).visibility =
                if (function.showRedPoint) View.VISIBLE else View.GONE
            if (style != null) {
                // A remote iconUrl wins over the style's drawable. It also makes the icon visible,
                // since a recycled row may have hidden it.
                if(function.iconUrl.isNotEmpty()){
                    holder.findView<ImageView>(R.id.iv_game_function).visibility = View.VISIBLE
                    ImageLoader.with(holder.itemView.context).load(function.iconUrl).into(holder.findView<ImageView>(R.id.iv_game_function))
                }else{
                    if(style.iconId != 0){
                        holder.findView<ImageView>(R.id.iv_game_function).visibility = View.VISIBLE
                        // The drawable is resolved through the fragment's context. If the fragment
                        // is detached, null is passed and the image is cleared.
                        holder.findView<ImageView>(R.id.iv_game_function)
                            .setImageDrawable(mFragment?.context?.getDrawable(style.iconId))
                    }else{
                        holder.findView<ImageView>(R.id.iv_game_function).visibility = View.GONE
                    }
                }

                // 设置字符颜色
                if (!TextUtils.isEmpty(style.stringColor)) {
                    holder.findView<TextView>(R.id.tv_game_function).setTextColor(Color.parseColor(style.stringColor))
                }
                //设置背景颜色
                if (!TextUtils.isEmpty(style.backgroundColorId)) {
                    if (mFragment?.context != null) {
                        val backgroundDrawable =
                            holder.findView<ExFrameLayout>(R.id.ll_game_function).background
                        if (backgroundDrawable is GradientDrawable) {
                            backgroundDrawable.setColor(Color.parseColor(style.backgroundColorId))
                        } else {
                            val drawable = GradientDrawable()
                            drawable.shape = GradientDrawable.RECTANGLE
                            drawable.setColor(Color.parseColor(style.backgroundColorId))
                            drawable.cornerRadius =
                                DensityUtil.dip2px(mFragment?.context, 8f).toFloat() //需要额外设置圆角
                            holder.findView<ExFrameLayout>(R.id.ll_game_function)
                                .background = drawable
                        }
                    }
                }
            }
        }
    }

    /**
     * Both branches give list.size, so an empty list yields 0 rows.
     */
    override fun getItemCount(): Int {
        return if (list.isEmpty()) {
            0
        } else {
            list.size
        }
    }

    /**
     * The tracker call runs before any guard, so even ignored taps are passed to it. Nothing
     * happens if the tag is not a GameFunctionButton, if the fragment has no context, or if the
     * type has no branch below.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
        val tag = v?.tag
        if (tag is GameFunctionButton) {
            if (mFragment?.context != null) {
                when (tag.type) {
                    "run_position" -> {
                        onRunPositionClick()
                    }
                    "open_height_speed" -> {
                        onOpenHeightSpeedClick()
                    }
                    "fight_together" -> {
                        onFightTogetherClick()
                    }
                    "more" -> {
                        onMoreClick()
                    }
                    "plant" -> {
                        onPlantClick()
                    }
                    "detail" -> {
                        onDetailClick()
                    }
                    "charge" -> {
                        onChargeClick()
                    }
                    "normal_url" -> {
                        openFunctionUrl(tag)
                    }
                    "anti_drop" -> {
                        onAntiDropClick()
                    }
                    "acc_url", "cdk_url" -> {
                        openFunctionUrl(tag)
                    }
                }
            }
        }
    }

    /**
     * backgroundColorId holds a color string for Color.parseColor, and an empty value leaves the
     * background alone. iconId is a drawable resource, where 0 means no icon. equals and hashCode
     * compare all three fields, so two styles built with the same values are equal.
     */
    class GameFunStyle(
        var backgroundColorId: String = "",
        var iconId: Int = R.drawable.ic_toggle_blue,
        var stringColor: String = "",
    ) {
        override fun toString(): String {
            return "GameFunStyle(backgroundColorId=$backgroundColorId, iconId=$iconId, stringColor=$stringColor)"
        }

        /**
         * This combines the fields with the usual multiplier of 31, so it stays consistent with
         * equals below.
         */
        override fun hashCode(): Int {
            var result = backgroundColorId.hashCode()
            result = 31 * result + iconId
            result = 31 * result + stringColor.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GameFunStyle) return false

            if (backgroundColorId != other.backgroundColorId) return false
            if (iconId != other.iconId) return false
            if (stringColor != other.stringColor) return false

            return true
        }
    }

    /**
     * Both branches clear the held list, so a null or empty argument leaves the adapter with no
     * rows. Otherwise entries are copied into the same list instance. notifyDataSetChanged rebinds
     * every row, and displayedIds keeps repeated feature-display reports from being sent.
     */
    fun updateFunctions(list: MutableList<GameFunctionButton>?, abapGameEx: AbTestGame?) {
        this.gameEx = abapGameEx
        if (list.isNullOrEmpty()) {
            this.list.clear()
        } else {
            this.list.clear()
            this.list.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * 打开链接
     * @param data 功能按钮
     */
    private fun openFunctionUrl(data: GameFunctionButton?) {
        // It returns quietly when the fragment has no context. A button with regions goes through
        // the proxied-browser path, and one without regions opens its url directly.
        val context = mFragment?.context ?: return
        data?.let {
            if (data.regions.isNotEmpty()) {
                //代理链接
                ThreadPool.io {
                    if (data.url.isNotEmpty()) {
                        var dialog: LoadingDialog? = null
                        ThreadPool.mainThread {
                            dialog = LoadingDialog(context)
                            dialog?.showLoading(context.getString(R.string.loading2))
                        }
                        //记录浏览器当前的代理配置
                        val pkgName = "com.mibelor.android.browser"
                        val browserConfigPath: String = UrlOpener.getConfigDir(context) + "netproxy2.cfg"
                        val browserConfig: String = VirtualEngine.getInstance().getProxyConfig(0, pkgName)
                        // It saves the browser's current proxy config unless that config is empty
                        // or is the same as the config file path. Otherwise it stores an empty
                        // value, which decides below whether the file config is applied.
                        if(!TextUtils.equals(browserConfigPath, browserConfig) && !TextUtils.isEmpty(browserConfig)){
                            MainFragment.browserProxyConfig = browserConfig
                        }else{
                            MainFragment.browserProxyConfig = ""
                        }
                        //get ip
                        val bean = data.regions.random()
                        val ipAndPort = bean.ipAndPort
                        ProxyConfigHelper.getInstance(context).switchProxyForBrowser(
                            bean
                        )
                        // The config file is applied to the browser process only when a previous
                        // browser config was recorded above.
                        if(!TextUtils.isEmpty(MainFragment.browserProxyConfig)){
                            val browserConfigPath: String = UrlOpener.getConfigDir(context) + "netproxy2.cfg"
                            ProcessManager.getInstance().applyProxyConfig(pkgName, browserConfigPath)
                        }
                        ThreadPool.mainThread {
                            if (dialog?.isShowing ?: false) {
                                dialog?.dismiss()
                            }
                            val appLinkInfo =
                                AppRepository.getInstance(context).getApp(pkgName)
                            // The browser is launched, and the click reported, only when the
                            // repository reports the browser app as installed. Otherwise the flow
                            // just dismisses the dialog.
                            if (appLinkInfo != null && appLinkInfo.isApkInstalled) {
                                val fun0 = VirtualEngine.getInstance()
                                val intent = Intent()
                                val extra = Bundle()
                                // The page-open event, including the chosen ip and port, is sent
                                // along as JSON in the extra bundle so the launched browser
                                // receives it.
                                val biEventPageOpen = BiEventPageOpen()
                                biEventPageOpen.current_page = data.name
                                biEventPageOpen.link_address = data.url
                                biEventPageOpen.special_ip = ipAndPort
                                extra.putString("page_open", GsonHolder.getGson().toJson(biEventPageOpen))
                                intent.putExtra("extraBundle", extra)
                                intent.data =
                                    Uri.parse(data.url)
                                intent.action = "android.intent.action.VIEW"
                                intent.setPackage(pkgName)
                                // CLEAR_TOP together with NEW_TASK is needed because the start
                                // goes through VirtualEngine rather than a fragment's activity.
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                fun0.startActivity(0, intent)
                                val biEventClick = BiEventClick()
                                biEventClick.current_page = ""
                                biEventClick.expose_banner_area = BiArea.GAME_FUNCTION
                                biEventClick.expose_banner_order = data.position.toString()
                                biEventClick.button_name = data.name
                                biEventClick.game_packagename = data.packageName
                                biEventClick.set__items("game", data.packageName)
                                BiEventManager.getInstance().reportClick(biEventClick)
                            }
                        }
                    }
                }
            } else {
                // With no regions, an empty url makes the tap do nothing at all, with no
                // navigation and no report.
                if (data.url.isNotEmpty()) {
                    //无代理链接
                    var biEventClick = BiEventClick()
                    biEventClick.current_page = ""
                    biEventClick.expose_banner_area = BiArea.GAME_FUNCTION
                    biEventClick.expose_banner_order = data.position.toString()
                    biEventClick.game_packagename = data.packageName
                    biEventClick.button_name = data.name
                    biEventClick.set__items("game", data.packageName)
                    var clickTargetUrl = data.url
                    if (data.type == "") {
                        biEventClick.button_name = "启动页-icon抽奖入口"
                        biEventClick.button_function = ""
                        if(clickTargetUrl.startsWith("http")){
                            //上报外链
                            biEventClick.button_function = ""
                        }
                        AbTestFunctionRecorder.markClicked(data.id)
                    }
                    val extraBundle = Bundle()
                    extraBundle.putString("current_page", data.name)
                    if (data.url.startsWith("ourplay://")) {
                        SchemeRouter.getInstance(AppContext.getContext()).route(data.url)
                    } else {
                        CommonWebViewActivity.startWithBundle(
                            mFragment?.activity,
                            data.url,
                            extraBundle
                        )
                    }
                    BiEventManager.getInstance().reportClick(biEventClick)
                }
            }
        }
    }

    /* 点击道具按钮 */
    private fun onChargeClick() {
        // It reports a content event first and then shows the pay-before dialog. Confirming opens
        // the game's linkAddress in the web view if the activity still exists, then dismisses the
        // dialog. It does nothing when there is no fragment.
        mFragment?.let {
            val biEventContent = BiEventContent()
            biEventContent.current_page = ""
            biEventContent.page_type = ""
            biEventContent.game_name = gameEx?.gameName
            biEventContent.game_packagename = gameEx?.packageName
            biEventContent.set__items("game", gameEx?.packageName)
            biEventContent.button_name = "启动页_游戏卡片_道具按钮"
            biEventContent.content_type = ""
            biEventContent.expose_banner_area = BiArea.GAME_FUNCTION
            if (!TextUtils.isEmpty(gameEx?.linkAddress)){
                biEventContent.link_address = gameEx?.linkAddress
                biEventContent.link_mapping_name = gameEx?.linkMappingName
            }

            BiEventManager.getInstance().reportContent(biEventContent)
            DialogHelper.showPayBeforeDialog(
                mFragment!!.activity, {dialog ->
                    if (mFragment!!.activity != null) {
                        CommonWebViewActivity.startActivity(mFragment!!.activity, gameEx?.linkAddress)
                    }
                    dialog?.dismiss()
                }, null, ""
            )
        }
    }

    /**
     * Team-up opens only when both the activity and the community id are present. The click is
     * reported in every case.
     */
    private fun onFightTogetherClick() {
        mFragment?.activity?.let {
            gameEx?.communityId?.let { it1 ->
                TeamUpHelper.open(it, it1)
            }
        }
        val biEventClick = BiEventClick()
        biEventClick.current_page = ""
        biEventClick.page_type = ""
        biEventClick.button_name = ""
        BiEventManager.getInstance().reportClick(biEventClick)

    }

    /**
     * Without a game nothing is posted. Otherwise subscribers to ShowMoreEvent receive the game's
     * package name.
     */
    private fun onMoreClick() {
        val gameEx = gameEx ?: return
        RxBus.getInstance()
            .post(ShowMoreEvent(gameEx.packageName))
    }

    /**
     * It picks one destination in order of priority. The community detail comes first when
     * communityId is non-zero and that feature is enabled. Next is the app detail when
     * showAppDetail is true, and last the linkAddress web page. For example, with communityId 0,
     * showAppDetail false and a non-empty link, the web page opens.
     */
    private fun onDetailClick() {
        mFragment?.let {
            val biEventContent = BiEventContent()
            biEventContent.current_page = ""
            biEventContent.page_type = ""
            biEventContent.game_name = gameEx?.gameName
            biEventContent.game_packagename = gameEx?.packageName
            biEventContent.set__items("game", gameEx?.packageName)
            var detailStarted = false
            if (gameEx?.communityId != 0&& VipStatus.isCommunityDetailEnabled()) {
                CommunityDetailActivity.start(it.context, gameEx?.communityId!!)
                biEventContent.button_name = ""
                biEventContent.content_type = ""
                detailStarted = true
            } else {
                val gameScore = gameEx?.showAppDetail
                if (gameScore == true) {
                    biEventContent.button_name = ""
                    AppDetailActivity.start(it.activity, gameEx?.packageName, "")
                    biEventContent.content_type = ""
                    detailStarted = true
                }
            }
            biEventContent.expose_banner_area = BiArea.GAME_FUNCTION
            if (!TextUtils.isEmpty(gameEx?.linkAddress)){
                biEventContent.link_address = gameEx?.linkAddress
                biEventContent.link_mapping_name = gameEx?.linkMappingName
            }
            // This falls back to the web link only when neither detail screen was started above.
            if (!detailStarted && !TextUtils.isEmpty(gameEx?.linkAddress)) {
                CommonWebViewActivity.startActivity(
                    it.activity,
                    gameEx?.linkAddress
                )
            }

            BiEventManager.getInstance().reportContent(biEventContent)
        }
    }

    /**
     * It needs the game, the fragment and its activity, and returns without reporting if any of
     * them is missing.
     */
    private fun onPlantClick() {
        val gameEx = gameEx ?: return
        val fragment = mFragment ?: return
        val activity = fragment.activity ?: return

        val id = gameEx.communityId
        // With a community id of 0, takeIf yields null and CommunityEntry.open runs instead. A
        // non-zero id picks the detail entry in order: tab or detail enabled, then home enabled,
        // then the community flag variant.
        id.takeIf { it != 0 }?.let {
            if(VipStatus.isCommunityTabEnabled() || VipStatus.isCommunityDetailEnabled()){
                CommunityDetailActivity.startWithArea(
                    activity,
                    id,
                    2
                )
            }else{
                if(VipStatus.isCommunityHomeEnabled()){
                    CommunityDetailActivity.start(activity, id)
                }else{
                    CommunityDetailActivity.startWithCommunity(
                        activity,
                        id,
                        (GamesCommunityHelper.enableCommunity && gameEx.hasCommunity)
                    )
                }
            }
        } ?: CommunityEntry.open(activity)

        // Two events are sent: a click through BiEventManager and a content event through
        // ContentReporter.
        var biEventClick = BiEventClick()
        biEventClick.current_page = ""
        biEventClick.page_type = ""
        biEventClick.game_name = gameEx.gameName
        biEventClick.game_packagename = gameEx.packageName
        biEventClick.set__items("game", gameEx.packageName)
        biEventClick.button_name = ""
        BiEventManager.getInstance().reportClick(biEventClick)

        var biEventContent = BiEventContent()
        biEventContent.current_page = ""
        biEventContent.content_type = ""
        biEventContent.expose_banner_area = BiArea.GAME_FUNCTION
        biEventContent.game_packagename = gameEx.packageName
        biEventContent.set__items("game", gameEx.packageName)
        ContentReporter.getInstance().report(biEventContent)
    }

    /**
     * Both the game and the fragment are required. The helper receives the fragment's activity,
     * which may be null if it is detached.
     */
    private fun onOpenHeightSpeedClick() {
        if (gameEx == null || mFragment == null) {
            return
        }
        HighSpeedHelper.open(mFragment!!.activity)
        val biEventClick = BiEventClick()
        biEventClick.current_page = ""
        biEventClick.page_type = ""
        biEventClick.game_name = gameEx?.gameName
        biEventClick.game_packagename = gameEx?.packageName
        biEventClick.set__items("game", gameEx?.packageName)
        biEventClick.button_name = ""
        BiEventManager.getInstance().reportClick(biEventClick)
    }

    /**
     * The click is reported before the switcher is shown, even if the fragment is gone. The
     * switcher is hosted in the child fragment manager. If there is no game, it gets an empty
     * package and the name "(unKnown)". The callback it receives posts RunPositionChangedEvent(0)
     * on RxBus.
     */
    private fun onRunPositionClick() {
        val biInstance = BiEventManager.getInstance()
        val biEventClick = BiEventClick()
        biEventClick.button_name = "启动页_加速方式切换按钮"
        biEventClick.current_page = ""
        biEventClick.expose_banner_area = BiArea.GAME_FUNCTION
        biInstance.reportClick(biEventClick)
        mFragment?.childFragmentManager?.let {
            RunPositionSwitcher.show(
                it,
                gameEx?.packageName ?: "",
                gameEx?.appInfo?.appName?: "(unKnown)",
                { RxBus.getInstance().post(RunPositionChangedEvent(0)) }
            )
        }
    }

    /* 点击抗丢包按钮 */
    private fun onAntiDropClick() {
        // It reports the click and opens the anti-drop page from AntiDropUtil, then adjusts the
        // stored disappear time.
        mFragment?.let {
            BiEventManager.getInstance().reportButtonClick(
                "",
                BiArea.GAME_FUNCTION,
                "",
                "",
                "",
                gameEx?.packageName,
                gameEx?.packageName
            )
            val context = it.activity
            val antiDropInfo = AntiDropUtil.getAntiDropUrl()
            CommonWebViewActivity.startActivity(context, antiDropInfo)
            // 当前时间早于消失时间时，把消失时间更新为当前时间
            val antiDropDisappearTime = SharedPrefsHelper.getInstance(
                AppContext.getContext(),
                "sp_config"
            )
                .getLong("sp_key_anti_drop_disappear_time", 0)
            // Example: a stored time later than now is overwritten with now. A missing key reads
            // as 0, which is never later than now, so nothing is written then.
            val current = TimeFormatter.currentTime()
            if (current < antiDropDisappearTime) {
                SharedPrefsHelper.getInstance(
                    AppContext.getContext(),
                    "sp_config"
                )
                    .putLong("sp_key_anti_drop_disappear_time", current)
            }
        }
    }

    /**
     * This returns the live backing list rather than a copy, so it reflects later updateFunctions
     * calls.
     */
    fun getFunctionList(): List<GameFunctionButton> {
        return list
    }
}
