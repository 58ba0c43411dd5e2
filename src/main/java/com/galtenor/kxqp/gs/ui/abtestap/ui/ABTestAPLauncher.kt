/*
 * Holds the home screen's A/B-test layout as one singleton: it takes views from the fragment
 * binding, registers the app-list and mix cards, and routes event-bus and LiveData updates to the
 * header, game area, lists, banner, function list and tabs. The call order is setUpApView, which
 * stores views and then calls setUp, which sets up the cards and then subscribeEvents; finish
 * undoes it by disposing subscriptions and nulling every reference. Events arrive on the main
 * thread, while game extra info is fetched on IO threads by loadGameEx and handed back to the main
 * thread. All state lives in object fields, so only one bound screen exists at a time.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.AbApGameLayoutItem2V2Binding
import com.mibelor.ggspace.main.databinding.FragmentHomeV3Binding
import com.galtenor.kxqp.community.helper.LaunchDialogHelper
import com.galtenor.kxqp.community.helper.TabTitleHelper
import com.galtenor.kxqp.community.helper.TeamEntranceBanner as VoiceRoomHelper
import com.galtenor.kxqp.community.widgets.SegmentTabLayout
import com.galtenor.kxqp.gs.launch.function.LaunchFunction
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.adapter.AccFunAdapter
import com.galtenor.kxqp.gs.ui.component.banner.BannerCard
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayoutAdapter
import com.galtenor.kxqp.gs.ui.component.plugin.PluginCard
import com.galtenor.kxqp.gs.ui.home.MainFragment
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import com.zero.support.core.AppContext
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.jvm.JvmField
import home.AccountEvent
import com.galtenor.kxqp.gs.ui.abtestap.SelectGame
import com.galtenor.kxqp.gs.view.zmbanner.BannerHelper
import home.GameHelper
import home.GameListEvent
import home.ListHelper
import home.MessageBus
import home.PackageCardHelper
import home.RefreshEvent
import home.StringUtils
import home.SwitchState
import home.UserInfoEvent
import config.VipStatus
import card.Launchable
import data.AccountManager
import data.ApDataSource
import preload.PreloadManager
import callback.LoginResultCallback
import account.AccountInfoWrapper
import bus.EventBus

/**
 * swipeRefresh, voiceRoomHelper and the two cards are created only when absent, so binding a new
 * layout without calling finish in between keeps the old instances.
 */
object ABTestAPLauncher : Launchable<Int> {

    /**
     * Cards are set up in the map's insertion order before the event streams open. The two
     * switches are then copied from preferences, with the Google account entrance defaulting to
     * false and the expense switch to true.
     */
    override fun setUp(fragment: Fragment) {
        cards.forEach {
            it.value.setUp(fragment)
        }
        // Relies on compositeDisposable and mainFragment already being set; setUpApView assigns
        // both before it calls setUp.
        subscribeEvents()

        SwitchState.instance.setGoogleAccountEntrance(
            SharedPrefsHelper.get(
                AppContext.currentApplication(),
                "sp_total_info"
            ).getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
        )

        SwitchState.instance.setExpenseSwitch(
            SharedPrefsHelper.get(
                AppContext.currentApplication(),
                "sp_flow_info"
            ).getBoolean("sp_key_expense_switch", true)
        )
    }

    /**
     * Disposing first stops bus callbacks from running while the view fields are nulled. Resetting
     * subscribed lets the next setUp subscribe again. The banner LiveData observer is not in the
     * composite and ends with the fragment's view lifecycle instead.
     */
    override fun finish() {
        compositeDisposable?.dispose()
        cards.forEach {
            it.value.finish()
        }
        swipeRefresh?.isRefreshing = false
        cards.clear()
        compositeDisposable = null
        viewRoot = null
        touchRoot = null
        gameStoreList = null
        placeholderView = null
        voiceRoomHelper = null
        swipeRefresh = null
        pluginCard = null
        appHeader = null
        subscribed = false
        // Replaces the package key that onSelectGame sets for the selected game.
        AccountManager.instance.updateKey("")

        /*reset vars*/
        lastIndex = -1
        // With lastIndex, lastVersion and lastPackageName reset, the first SelectGame after the
        // next setup always counts as a change in onSelectGame.
        lastVersion = null
        lastPackageName = null
        backgroundCache.clear()

        /*refs*/
        gameItemBinding = null
        listRecycler = null
        accFunRecycler = null
        bannerCard = null
        tabLayout = null
        mainFragment = null
        launchDialog = null

        /*helpers*/
        listHelper = null
        // The helpers are created lazily, so nulling them makes the next binding build fresh ones
        // against the new views.
        gameHelper = null
        accFunUpdater = null
        bannerUpdater = null
    }

    fun setAppHeader(header: ABdiAppHeader) {
        appHeader = header
    }

    /**
     * A missing key makes the cast of null fail, and an entry of another type fails the cast as
     * well; both are caught and give null.
     */
    fun getAppListCard(): AppListCard? {
        return try {
            cards["app_list_card"] as AppListCard
        } catch (e: Exception) {
            null
        }
    }

    fun getGameStoreCellLayout(): CellLayout? {
        return gameStoreList?.cellLayout
    }

    fun getCardTitle(): String? {
        return getAppListCard()?.importPackage
    }

    fun getMixAppCard(): MixAppCard? {
        return try {
            cards["mix_app_card"] as MixAppCard
        } catch (e: Exception) {
            null
        }
    }

    /**
     * In VIP mode, a view tagged "game_store_view" under out_touch_layout counts as showing.
     * Otherwise the store is showing only while gameStoreList is a child of touchRoot.
     */
    fun isGameStoreShowing(): Boolean {
        if (viewRoot == null) {
            return false
        }
        if (VipStatus.isEnabled()) {
            val gameStoreView = mainFragment?.getContentView()?.rootView?.findViewById<ViewGroup>(R.id.out_touch_layout)?.findViewWithTag<LinearLayout>("game_store_view")
            if (gameStoreView != null) {
                return true
            }
        }
        if (gameStoreList == null || touchRoot == null) {
            return false
        }
        // indexOfChild returns -1 when the store view is not attached to touchRoot.
        val index = touchRoot!!.indexOfChild(gameStoreList!!)
        return index != -1
    }

    /**
     * Detaches the store only if it is attached, calling GameStoreListLayout.onClose with the
     * activity before the view is removed.
     */
    fun closeGameStore() {
        if (viewRoot != null && gameStoreList != null && touchRoot != null) {
            val index = touchRoot!!.indexOfChild(gameStoreList!!)
            if (index != -1) {
                if (mainFragment != null) {
                    GameStoreListLayout.onClose(mainFragment!!.requireActivity())
                }
                touchRoot!!.removeView(gameStoreList)
            }
        }
        // This runs even when nothing was removed, so the app-list dialog adapter is refreshed on
        // every close request.
        getAppListCard()?.refreshDialogAdapter()
    }

    fun refreshMixAppCard() {
        getMixAppCard()?.refresh()
    }

    /**
     * Opens one subscription per stream; each callback runs on the main thread.
     */
    fun subscribeEvents() {
        if (subscribed) {
            return
        }
        // The flag is set before the disposable check below, so it stays true even if no stream is
        // subscribed; only finish clears it.
        subscribed = true
        // Every String posted reaches both onActionMessage and onRealNameChange, and each ignores
        // values it does not match. Every SelectGame likewise reaches both onSelectGame and
        // onSelectedAppChanged.
        val disposable = compositeDisposable ?: return

        // 选中游戏改变回调
        disposable.add(
            EventBus.instance.observe(SelectGame::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onSelectGame(it) }
        )

        // 一些根据string内容区分的事件
        disposable.add(
            EventBus.instance.observe(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onActionMessage(it) }
        )

        // 账号信息变化之后刷新显示
        disposable.add(
            EventBus.instance.observe(AccountEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onAccountEvent(it) }
        )

        // 用户信息变化后，更新用户信息
        disposable.add(
            EventBus.instance.observe(UserInfoEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onUserInfoEvent(it) }
        )

        // 游戏列表变化之后，更新列表
        disposable.add(
            EventBus.instance.observe(GameListEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onGameListEvent(it) }
        )

        // 实名认证状态变化
        disposable.add(
            EventBus.instance.observe(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onRealNameChange(it) }
        )

        // 当前选中游戏的扩展信息
        disposable.add(
            EventBus.instance.observe(AbTestGame::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onGameExUpdate(it) }
        )

        // 当前选中游戏改变
        disposable.add(
            EventBus.instance.observe(SelectGame::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onSelectedAppChanged(it) }
        )

        // banner变化
        ApDataSource.instance
            .bannerLiveData().observe(
                mainFragment!!.viewLifecycleOwner, Observer {
                    // The observer is tied to viewLifecycleOwner, so mainFragment must be set
                    // before this runs or the !! throws.
                    onBannerChanged(it)
                }
            )

        // 刷新游戏区域事件
        disposable.add(
            EventBus.instance.observe(RefreshEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onRefreshEvent(it) }
        )

        // 事件码为1004时刷新功能列表
        disposable.add(
            EventBus.instance.observe(StringUtils::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onUserCodeEvent(it) }
        )
    }

    /**
     * Shows or hides the mix card's exposure and the voice room entrance together.
     */
    fun setExposeVisible(visible: Boolean) {
        getMixAppCard()?.setExposeVisible(visible)
        if (visible) {
            voiceRoomHelper?.show()
        } else {
            voiceRoomHelper?.hide()
        }
    }

    /**
     * 账号信息变化之后刷新显示：显示服务器状态，刷新头部及游戏区域
     */
    fun onAccountInfoChanged(info: AccountInfoWrapper?) {
        // A null wrapper changes nothing. A wrapper whose accountInfo is null still refreshes the
        // header and game area below.
        if (info == null) {
            return
        }

        // The disconnection flag in "sp_total_info" takes priority; only when it is false is the
        // server text from the account shown.
        info.accountInfo?.apply {
            var statusText = ""
            val disConnection = SharedPrefsHelper.get(
                AppContext.currentApplication(),
                "sp_total_info"
            )
                .getBoolean("sp_disconnectioin", false)
            if (disConnection) {
                statusText = AppContext.currentApplication().resources.getString(R.string.noconnection)
            } else {
                statusText = accButtonServerText
            }
            MessageBus.instance.show(statusText)
        }

        if (VipStatus.isEnabled()) {
            appHeader?.update()
        }
        // Refreshes the game area with no specific app, the same call used for refresh events and
        // country changes.
        updateGameInfo(null)
    }

    /**
     * Handles a full list change: rebuilds the VIP list through ListHelper, then feeds the
     * app-list dialog, then starts gameEx loading for selected apps.
     */
    fun onAppListChanged(list: List<GaltenorAppInfo>) {
        if (VipStatus.isEnabled()) {
            if (listRecycler != null) {
                if (mainFragment != null) {
                    if (listHelper == null) {
                        listHelper = ListHelper()
                    }
                    // ListHelper is created on first use and needs both the recycler and the
                    // fragment; without either, only the dialog data is updated.
                    listHelper?.update(mainFragment!!, list, listRecycler!!, mainFragment!!.isExposure, mainFragment!!.viewTrackerRxBus, mainFragment!!.getTrackParams())
                }
            }
        }
        getAppListCard()?.setDialogData(list)
        selectSelectedApps(list)
    }

    /**
     * Stores the fragment and view references first, because the card set-up and subscribeEvents
     * reached through setUp read them.
     */
    @SuppressLint("StaticFieldLeak")
    fun setUpApView(
        mainFragment: MainFragment?,
        binding: FragmentHomeV3Binding,
        compositeDisposable: CompositeDisposable
    ) {
        // With no fragment, nothing is bound and setUp is not called, so no events are subscribed.
        if (mainFragment == null) {
            return
        }

        this.mainFragment = mainFragment
        this.compositeDisposable = compositeDisposable

        viewRoot = binding.root
        tabLayout = binding.stlFeedsType
        listRecycler = binding.rvAbDi
        gameItemBinding = binding.vLoginGa
        accFunRecycler = binding.rvUserFunction
        bannerCard = binding.vBanner.bannerCard

        // 禁止banner自行加载数据
        bannerCard?.setEnableLoadData(false)

        // Must come after tabLayout is assigned, since setUpSegmentTabs returns early when it is
        // null.
        setUpSegmentTabs()


        // Each card is added only if its key is absent. The LinkedHashMap keeps the app-list card
        // ahead of the mix card in setUp and finish.
        if (cards["app_list_card"] == null) {
            val appListCard = AppListCard(binding.root.context)
            cards[appListCard.cardName] = appListCard
        }

        if (cards["mix_app_card"] == null) {
            // The check uses the fixed key, but the entry is stored under the card's own cardName,
            // which is what getMixAppCard must find.
            cards[binding.rvMix.cardName] = binding.rvMix
        }

        // Set up once per binding. A pull posts "start_refresh", and the spinner is cleared when a
        // "stop_refresh" string arrives in onActionMessage.
        if (swipeRefresh == null) {
            swipeRefresh = binding.srlRefresh
            swipeRefresh?.isEnabled = true
            swipeRefresh?.setColorSchemeColors(Color.parseColor("#10B8A1"))
            swipeRefresh?.setOnRefreshListener { EventBus.instance.post("start_refresh") }
        }

        // The scroll listener is attached only together with a new helper, so repeated setUpApView
        // calls do not stack listeners on rvMix.
        if (voiceRoomHelper == null) {
            voiceRoomHelper = VoiceRoomHelper(binding.ivVoiceRoom)
            binding.rvMix.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // 滚动时隐藏语音房入口，停止后显示
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        voiceRoomHelper?.show()
                    } else {
                        voiceRoomHelper?.hide()
                    }
                }
            })
        }

        setUp(this.mainFragment!!)
    }

    /**
     * Returns without effect if any argument is null; otherwise it creates the app-list card under
     * its fixed key when missing and hands it the start UI views and adapters.
     */
    fun setUpAppListCard(
        context: Context?,
        cardView: View?,
        adapter: CellLayoutAdapter?,
        addAdapter: CellLayoutAdapter?
    ) {
        if (cardView == null || adapter == null || addAdapter == null || context == null) {
            return
        }

        if (getAppListCard() == null) {
            cards["app_list_card"] = AppListCard(cardView.context)
        }
        getAppListCard()?.setUpStartUi(context, cardView, adapter, addAdapter)
    }

    /**
     * Changes the corner text of the function list item at index 2. A missing adapter, or one that
     * is not an AccFunAdapter, makes this a no-op.
     */
    fun updateCorner(corner: String) {
        val accFunAdapter = accFunRecycler?.adapter
        if (accFunAdapter !is AccFunAdapter) {
            return
        }

        accFunAdapter.getCardItem(2)?.apply {
            this.corner = corner
            accFunAdapter.updateCardItem(this)
        }
    }

    fun setUpSegmentTabs() {
        if (VipStatus.isTabsEnabled()) {
            val tabs = tabLayout ?: return
            // Checking tabCount keeps repeated calls from adding the tab data and listeners twice.
            if (tabs.tabCount == 0) {
                currentTabType = "recommend"
                val tabDatas = ArrayList<String>()
                tabDatas.add(tabs.context.getString(R.string.recommend))
                tabDatas.add(tabs.context.getString(R.string.follow))
                tabDatas.add(tabs.context.getString(R.string.game))
                tabDatas.add(TabTitleHelper.title())
                // The list order sets the positions used by onTabSelected: 0 recommend, 1 follow
                // ("attention"), 2 game ("game"), 3 the helper's title ("star").
                tabs.setTabData(tabDatas)


                tabs.setInterceptTabClickedListener { position ->
                    onTabIntercept(tabs, position)
                }

                tabs.setOnTabSelectListener { position ->
                    onTabSelected(position)
                }
            }
            if (tabs.visibility != View.VISIBLE) {
                tabs.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Lazily finds the touch layout and creates the store view, attaches it if needed, notifies
     * the activity and gives the store the app-list dialog adapter.
     */
    fun openGameStore() {
        if (viewRoot == null) {
            return
        }

        if (touchRoot == null) {
            // Looked up from the window's root view, not from viewRoot, so the store overlays the
            // whole out_touch_layout.
            touchRoot = viewRoot!!.rootView.findViewById<ViewGroup>(R.id.out_touch_layout)
        }

        if (gameStoreList == null) {
            gameStoreList = GameStoreListLayout(viewRoot!!.context)
            // The store posts this string when closed, and onActionMessage maps it to
            // closeGameStore.
            gameStoreList!!.setCloseMsg("action_close_game_store")
        }

        if (touchRoot != null && gameStoreList != null) {
            val index = touchRoot!!.indexOfChild(gameStoreList!!)
            // Adding a view that already has a parent throws in Android, so the store is added
            // only when it is not yet a child.
            if (index == -1) {
                // Both -1 values are MATCH_PARENT, so the store fills the touch layout.
                touchRoot?.addView(gameStoreList, -1, -1)
            }
        }

        if (mainFragment != null) {
            GameStoreListLayout.onOpen(mainFragment!!.requireActivity())
        }

        // The dialog adapter is passed only when the app-list card exists and already has one.
        if (getAppListCard() != null) {
            getAppListCard()?.getDialogAdapter()?.let {
                gameStoreList!!.setCellAdapter(getAppListCard()!!.getDialogAdapter()!!)
            }
        }
    }

    private fun onRefreshEvent(y: RefreshEvent?) {
        // 刷新游戏区域
        updateGameInfo(null)
    }

    private fun onBannerChanged(bannerList: BannerBean?) {
        showBanner(null, bannerList)
    }

    /**
     * Receives the AbTestGame objects that loadGameEx posts after a fresh lookup, and shows them
     * in both the header and the game area.
     */
    private fun onGameExUpdate(gameExInfo: AbTestGame?) {
        appHeader?.bindGameEx(gameExInfo)
        updateGameInfo(gameExInfo?.appInfo)
    }

    /**
     * Every SelectGame also reaches onSelectGame. This handler only rebinds the header and game
     * area and does no de-duplication.
     */
    private fun onSelectedAppChanged(event: SelectGame?) {
        appHeader?.bindApp(event?.app)
        event?.app?.getGameEx()?.let {
            appHeader?.bindGameEx(it)
        }

        updateGameInfo(event?.app)
    }

    /**
     * Only the exact "real_name_state_change" string refreshes the header; every other string is
     * ignored here.
     */
    private fun onRealNameChange(s: String?) {
        if (s == "real_name_state_change") {
            appHeader?.update()
        }
    }

    private fun onGameListEvent(gameListEvent: GameListEvent?) {
        if (gameListEvent == null) {
            return
        }

        // A manual event only swaps list contents through updateAppList. Otherwise the full
        // onAppListChanged path runs, which also starts gameEx loading.
        if (gameListEvent.isManual) {
            updateAppList(gameListEvent.list)
        } else {
            onAppListChanged(gameListEvent.list)
        }
    }


    private fun onAccountEvent(accountEvent: AccountEvent?) {
        if (accountEvent == null) {
            return
        }

        onAccountInfoChanged(accountEvent.info)
    }

    /**
     * 用户信息改变事件，保存用户信息
     */
    private fun onUserInfoEvent(userInfoEvent: UserInfoEvent?) {
        if (userInfoEvent == null) {
            return
        }

        val userInfo = userInfoEvent.userInfo
        AccountManager.instance.updateInfo(userInfo)
        val application = AppContext.currentApplication()
        LaunchFunction.instance.onUserInfo(application, userInfoEvent)
    }

    /**
     * listHelper is null until onAppListChanged has run in VIP mode, in which case only the card's
     * horizontal data is updated.
     */
    fun updateAppList(appList: List<GaltenorAppInfo>) {
        listHelper?.updateList(appList)
        getAppListCard()?.setHorizontalData(appList)
    }

    /**
     * 更新游戏区域信息
     */
    fun updateGameInfo(info: GaltenorAppInfo?) {
        // gameItemBinding is null before setUpApView and after finish, so updates in those states
        // are dropped.
        if (gameItemBinding == null) {
            return
        }

        if (gameHelper == null) {
            gameHelper = GameHelper()
        }

        gameHelper?.update(mainFragment, info, gameItemBinding!!)
    }

    /**
     * Triggered by "account_item_count_change" and by code 1004; it does nothing until
     * accFunRecycler is bound.
     */
    fun refreshAccFunList() {
        if (accFunRecycler != null) {
            if (accFunUpdater == null) {
                accFunUpdater = PackageCardHelper()
            }
            accFunUpdater?.update(mainFragment, ApDataSource.instance.cardItems(), accFunRecycler!!, mainFragment?.isExposure, mainFragment?.viewTrackerRxBus, mainFragment?.getTrackParams())
        }
    }

    /**
     * onBannerChanged passes a null app list, so only the banner data from the LiveData reaches
     * BannerHelper.
     */
    fun showBanner(appList: List<GaltenorAppInfo>?, bannerInfo: BannerBean?) {
        if (bannerCard == null) {
            return
        }

        if (bannerUpdater == null) {
            bannerUpdater = BannerHelper()
        }

        bannerUpdater?.update(mainFragment, appList, bannerInfo, bannerCard!!, mainFragment?.isExposure, mainFragment?.viewTrackerRxBus, mainFragment?.getTrackParams())
    }

    fun selectSelectedApps(appList: List<GaltenorAppInfo>) {
        if (appList.isEmpty()) {
            return
        }

        // Loading runs only when the mix card exists and is not locked; each selected app then
        // gets its own background gameEx load with a UI refresh.
        if (getMixAppCard() != null && !getMixAppCard()!!.isLocked()) {
            appList.forEach { appInfo: GaltenorAppInfo ->
                if (appInfo.isSelected) {
                    loadGameExInBackground(appInfo, true)
                }
            }
        }
    }

    /**
     * 选中游戏改变回调
     */
    private fun onSelectGame(event: SelectGame?) {
        // Reacts only when the selection really changes, so repeated SelectGame posts for the same
        // app do not trigger loads.
        event?.app?.apply {
            val pkgName = this.appPackageName
            val index = getGameIndex(this.appPackageName)

            val message =
                "ABAP toObservable SelectGame : ${this.appName} index : $index lastIndex : $lastIndex version : ${this.versionName} lastVersion : $lastVersion gameEx ${this.getGameEx()}"

            // An app found in neither list that already has gameEx is skipped entirely.
            if (index == -1 && this.getGameEx() != null) {
                return
            }

            // For example, after selecting a game at index 2 with version "1.0", the same package,
            // index and version is ignored. A new version such as "1.1", a new index or another
            // package updates the last-seen values and reloads.
            if (index != lastIndex || !TextUtils.equals(lastVersion, this.versionName) || pkgName != lastPackageName) {
                lastIndex = index
                lastVersion = this.versionName
                lastPackageName = pkgName

                AccountManager.instance.updateKey(pkgName)
                loadGameExInBackground(this, true)

                // In non-VIP mode the app-list card is told the package on the main thread.
                if (!VipStatus.isEnabled()) {
                    ThreadPool.mainThread {
                        getAppListCard()?.setPackageInfo(pkgName)
                    }
                }
            }
        }
    }

    /**
     * Exact-match dispatch on the posted string; unknown strings fall through, because they may be
     * meant for onRealNameChange.
     */
    private fun onActionMessage(action: String?) {
        val message = action ?: return
        when {
            TextUtils.equals(message, "notify_vip_switcher") -> {
                appHeader?.update()
                updateGameInfo(null)
            }
            TextUtils.equals(message, "action_show_game_store") -> {
                openGameStore()
            }
            TextUtils.equals(message, "action_close_game_store") -> {
                closeGameStore()
            }
            TextUtils.equals(message, "stop_refresh") -> {
                swipeRefresh?.isRefreshing = false
            }
            // 账号数量变化后刷新功能列表
            TextUtils.equals(message, "account_item_count_change") -> {
                refreshAccFunList()
            }
            TextUtils.equals(message, "select_country_change") -> {
                updateGameInfo(null)
            }
        }
    }

    private fun onUserCodeEvent(userCodeEvent: StringUtils?) {
        userCodeEvent?.apply {
            if (code == 1004) {
                refreshAccFunList()
            }
        }
    }

    /**
     * 在主线程把游戏扩展信息分发给应用列表卡片
     */
    fun dispatchGameExInMainThread(gameEx: AbTestGame?, refreshUI: Boolean) {
        // A null gameEx, such as one not found by findGameEx, is dropped here.
        if (gameEx == null) {
            return
        }
        val card = getAppListCard()
        if (card != null) {
            card.bindGameEx(gameEx)
            // bindGameEx always stores the data; the card refreshes its gameEx UI only when
            // refreshUI is true.
            if (refreshUI) {
                card.refreshGameEx()
            }
        }
        val message = ":ABAP dispatchGameExInMainThread  ${gameEx.appInfo?.appName}   gameEx ${gameEx.detail}"
    }

    /**
     * Moves loadGameEx onto an IO thread, since it may look up data in ApDataSource.
     */
    fun loadGameExInBackground(appInfo: GaltenorAppInfo, refreshUI: Boolean) {
        ThreadPool.io {
            loadGameEx(appInfo, refreshUI)
        }
    }

    /**
     * Looks in the VIP list first and falls back to the dialog. For example, a package missing
     * from listHelper but at dialog position 4 gives 4; missing from both, or with both helpers
     * null, gives -1.
     */
    fun getGameIndex(pkgName: String?): Int {
        var index = listHelper?.getPosition(pkgName) ?: -1
        if (index == -1) {
            index = getAppListCard()?.getDialogPosition(pkgName)?:-1
        }

        return index
    }

    /**
     * Any position other than 1 to 3 maps to "recommend". The spinner is started by hand because
     * the refresh comes from the tab, not a pull.
     */
    private fun onTabSelected(index: Int) {
        currentTabType = when (index) {
            1 -> "attention"
            2 -> "game"
            3 -> "star"
            else -> "recommend"
        }
        swipeRefresh?.isRefreshing = true
        EventBus.instance.post("start_refresh")
    }

    /**
     * Position 3 needs a login, so the launch dialog opens and true is returned; the tab is
     * switched only later by onLoginResultTab. Other positions return false.
     */
    private fun onTabIntercept(tabLayout: SegmentTabLayout, position: Int): Boolean {
        if (position == 3) {
            val context = mainFragment?.context
            if (context != null) {
                if (launchDialog == null) {
                    launchDialog = LaunchDialogHelper()
                }
                launchDialog?.launch(
                    context, LoginResultCallback { result ->
                        onLoginResultTab(tabLayout, position, result)
                    }, null, "\u542f\u52a8\u9875"
                )
            }
            return true
        }

        return false
    }

    /**
     * A failed login leaves the tab and currentTabType unchanged. Success selects the tab, sets
     * "star" and starts the same refresh as a tab click.
     */
    private fun onLoginResultTab(tabLayout: SegmentTabLayout, position: Int, result: Boolean) {
        if (result) {
            tabLayout.currentTab = position
            currentTabType = "star"
            swipeRefresh?.isRefreshing = true
            EventBus.instance.post("start_refresh")
        }
    }

    private val TAG = "ABTestAPLauncher"
    private const val LAUNCHER_TAG = "LAUNCHER"
    /**
     * Keyed by card name; getAppListCard and getMixAppCard look up "app_list_card" and
     * "mix_app_card".
     */
    private val cards: MutableMap<String?, Launchable<*>> = LinkedHashMap()
    private var compositeDisposable: CompositeDisposable? = null

    private var viewRoot: ViewGroup? = null
    private var touchRoot: ViewGroup? = null


    private var gameStoreList: GameStoreListLayout? = null
    private var placeholderView: View? = null

    // 语音房
    private var voiceRoomHelper: VoiceRoomHelper? = null

    private var swipeRefresh: SwipeRefreshLayout? = null

    private var pluginCard: PluginCard? = null

    private var appHeader: ABdiAppHeader? = null

    /**
     * Guards subscribeEvents so that setUp called again does not add duplicate subscriptions.
     */
    private var subscribed = false

    private var lastVersion: String? = null
    private var lastPackageName: String? = null
    private val backgroundCache = HashMap<String?, GradientDrawable?>()
    /**
     * -1 matches the "not found" value of getGameIndex.
     */
    private var lastIndex: Int? = -1

    @JvmStatic
    fun getVoiceRoomHelper(): VoiceRoomHelper? {
        return voiceRoomHelper
    }

    /**
     * Runs on an IO thread. Cached gameEx on the app is reused; otherwise it is looked up by
     * package, bound to the app, and flagged for broadcast.
     */
    fun loadGameEx(appInfo: GaltenorAppInfo, refreshUI: Boolean) {
        var gameEx = appInfo.getGameEx()
        var notify = false
        if (gameEx == null) {
            gameEx = ApDataSource.instance.findGameEx(appInfo.appPackageName)
            appInfo.bindAPGameEx(gameEx)
            notify = true
        }

        // 预加载处理逻辑
        if (VipStatus.isPreloadEnabled() && !TextUtils.isEmpty(appInfo.appPackageName)) {
            // Preloading records only non-empty package names, and only when the preload switch is
            // enabled.
            PreloadManager.instance.recordPackage(appInfo.appPackageName)
        }

        // Card updates must happen on the main thread, so the dispatch is posted there instead of
        // running on the IO thread.
        ThreadPool.mainThread {
            dispatchGameExInMainThread(gameEx, refreshUI)
        }
        // The post happens only for a fresh lookup, and onGameExUpdate then refreshes the header
        // and game area; once bound, later loads for the same app do not post again.
        if (notify) {
            EventBus.instance.post(gameEx)
        }
    }

    /**
     * These view and helper references are set by setUpApView or created on first use, and finish
     * sets them back to null.
     */
    var listRecycler: RecyclerView? = null
    var gameItemBinding: AbApGameLayoutItem2V2Binding? = null
    var accFunRecycler: RecyclerView? = null
    var bannerCard: BannerCard? = null

    var listHelper: ListHelper? = null
    var gameHelper: GameHelper? = null
    var accFunUpdater: PackageCardHelper? = null
    var bannerUpdater: BannerHelper? = null

    var tabLayout: SegmentTabLayout? = null
    var mainFragment: MainFragment? = null

    private var launchDialog: LaunchDialogHelper? = null

    @JvmField
    var currentTabType: String = "recommend"
}
