/*
 * Coordinates the cards of a launcher screen from a single shared object whose fields hold views
 * supplied by the host fragment. attach stores those views, adjusts margins and nesting, registers
 * AppListCard and MixAppCard in cardMap, and ends by calling setUp. setUp calls setUp on every
 * registered card, then subscribes to RxBus events that drive game selection, list syncing,
 * refresh and the game store overlay. Selecting a game resolves its details on the IO pool, then
 * on the main thread marks it in the app list, filters the mix card and repaints the background
 * with a per-package cached gradient. release disposes the subscriptions, releases the cards and
 * clears every reference and the cache, so attach must run again before the screen is used.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.ggspace.main.R
import com.mibelor.glide.DimensionUtils
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.community.helper.TeamEntranceBanner
import com.galtenor.kxqp.gs.abhelper.AbTestCnHelper
import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.AbTestFlags
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.AppUpdateEvent2
import com.galtenor.kxqp.gs.ui.abtestap.GameExChangeEvent
import com.galtenor.kxqp.gs.ui.abtestap.SelectGame
import com.galtenor.kxqp.gs.ui.abtestap.SyncAppList
import com.galtenor.kxqp.gs.ui.abtestap.account.AccountFunRepo
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo
import com.galtenor.kxqp.gs.ui.abtestap.adapter.Configurable
import com.galtenor.kxqp.gs.ui.abtestap.AbTestState
import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo
import com.galtenor.kxqp.gs.ui.component.banner.BannerCard
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayoutAdapter
import com.galtenor.kxqp.gs.ui.component.plugin.PluginCard
import com.galtenor.kxqp.gs.ui.component.subscribe.SubscribeCard
import com.galtenor.kxqp.gs.ui.home.MainFragment
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.IoUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.zero.support.core.AppContext
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.FileInputStream
import java.util.Collections
import java.util.concurrent.ExecutionException

/**
 * Aggregator for the configurable cards of the AB test launcher.
 * Holds references, coordinates setUp/release lifecycle.
 */
object AbTestLauncher : Configurable<Int> {

    private const val TAG = "ABTestAPLauncher"
    private const val LAUNCHER_KEY = "LAUNCHER"

    /**
     * Registered cards, keyed by card name; the getters below read the literal keys
     * "app_list_card" and "mix_app_card", so a card stored under any other name is not found by
     * them.
     */
    private val cardMap = mutableMapOf<String, Configurable<*>>()

    // MainFragment layout references
    private var mViewRoot: ViewGroup? = null
    private var bannerCard: BannerCard? = null
    private var pluginCard: PluginCard? = null
    private var subscribeCard: SubscribeCard? = null
    private var outTouchLayout: ViewGroup? = null
    private var gameStoreLayout: GameStoreListLayout? = null
    /**
     * View whose background is repainted for each selected game; loadBackground and
     * applyBackground do nothing while it is null.
     */
    private var appListCardBg: View? = null
    private var voiceRoomHelper: TeamEntranceBanner? = null
    /**
     * Looked up once in attach; pulling sets it refreshing, and only a "stop_refresh" String on
     * the bus clears the indicator.
     */
    private var swipeRefreshLayout: ApSwipeRefreshLayout? = null
    private var appHeader: ABdiAppHeader? = null
    private var mFragment: Fragment? = null
    /**
     * Supplied by the caller in attach; setUp adds every bus subscription to it and release
     * disposes it.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * The value is a resource id from randomBgResId, not a count; loadIconBackground decodes it as
     * the fallback bitmap.
     */
    fun getStoreItemCount(): Int = AccountFunRepo.instance.randomBgResId()

    /** The banner art shown while a game has no background picture of its own (BannerCard). */
    object AbTestSwitch {
        // Delegates to getStoreItemCount, so it returns the same resource id used as the fallback
        // bitmap.
        @JvmStatic
        fun getDefaultBannerRes(): Int = getStoreItemCount()
    }

    @JvmStatic
    fun getVoiceRoomHelper(): TeamEntranceBanner? = voiceRoomHelper

    fun setAppHeader(header: ABdiAppHeader) {
        this.appHeader = header
    }

    /**
     * Returns at once; the lookup in prepareAndLaunch may hit a repository, so it runs on the IO
     * pool and only the view work is posted back.
     */
    fun launchApp(app: GaltenorAppInfo, scroll: Boolean) {
        ThreadPool.io { prepareAndLaunch(app, scroll) }
    }

    private fun prepareAndLaunch(app: GaltenorAppInfo, scroll: Boolean) {
        // Reuses the detail already bound to the app; otherwise it looks it up by package name and
        // binds it, so later launches of the same app skip the lookup.
        val foundGame = app.gameEx ?: AccountFunRepo.instance.getAppDetail(app.appPackageName).also {
            app.bindAPGameEx(it)
        }
        if (!TextUtils.isEmpty(app.appPackageName)) {
            AccNodeStore.instance.getCountry(app.appPackageName)
        }
        // View changes must happen on the main thread, so dispatch is posted there; in the Di
        // version the game is also posted on RxBus from this IO thread.
        ThreadPool.mainThread { dispatchGameEx(foundGame, scroll) }
        if (AbTestConfig.isDiVersion()) {
            RxBus.getInstance().post(foundGame)
        }
    }

    /**
     * Must run on the main thread because it touches views; a null game is ignored. The order is:
     * mark the selection in the app list and optionally scroll, filter the mix card, then set the
     * background.
     */
    fun dispatchGameEx(gameEx: AbTestGame?, scrollToPosition: Boolean) {
        if (null == gameEx) return
        getAppListCard()?.let { card ->
            card.isAppSelected(gameEx)
            if (scrollToPosition) card.scrollToCurrentApp()
        }
        val app = gameEx.appInfo
        Log.i(TAG, ":ABAP dispatchGameExInMainThread  ${app?.appName}   gameEx ${gameEx.packageName}")
        getMixAppCard()?.applyFilter(gameEx)
        // Only the non-Di version tints by game; the Di version always uses the fixed color
        // resource.
        if (!AbTestConfig.isDiVersion()) {
            loadBackground(gameEx)
        } else {
            appListCardBg?.setBackgroundResource(R.color.ab_di_main_bg)
        }
    }

    /**
     * A cache hit is applied synchronously; a miss computes the gradient on the IO pool, which
     * fills the cache and posts the result. It returns silently before attach or after release,
     * when the background view is null.
     */
    private fun loadBackground(gameEx: AbTestGame?) {
        val ctx = appListCardBg?.context ?: return
        gameEx ?: return
        val cached = gradientCache[gameEx.packageName]
        if (cached != null) {
            appListCardBg?.background = cached
        } else {
            ThreadPool.io { loadIconBackground(gameEx, ctx) }
        }
    }

    /**
     * Runs on the IO pool. It decodes the icon file, or the default resource when there is no path
     * or reading fails, then builds a two-color gradient from its palette.
     */
    private fun loadIconBackground(gameEx: AbTestGame, context: Context) {
        var fis: FileInputStream? = null
        try {
            var bitmap: Bitmap? = null
            val iconPath = gameEx.appInfo?.iconPath
            // A null or empty icon path goes straight to the default resource.
            if (!TextUtils.isEmpty(iconPath)) {
                try {
                    fis = FileInputStream(iconPath)
                    bitmap = BitmapFactory.decodeStream(fis)
                } catch (e: Exception) {
                    // Fall back to the default background when the icon can't be read
                    bitmap = BitmapFactory.decodeResource(context.resources, getStoreItemCount())
                } finally {
                    // Runs whether decoding succeeded or threw, so the stream is closed on both
                    // paths.
                    IoUtil.close(fis)
                }
            } else {
                bitmap = BitmapFactory.decodeResource(context.resources, getStoreItemCount())
            }
            // BitmapFactory returns null for undecodable data without throwing; then nothing is
            // cached and the background stays as it was.
            if (bitmap != null) {
                val palette = Palette.from(bitmap).generate()
                // Palette returns the WHITE default when it finds no dominant swatch; both that
                // and a truly white dominant color are replaced by the dark muted color, or
                // TRANSPARENT if there is none.
                val dominantColor = palette.getDominantColor(Color.WHITE)
                // Alpha is (0.25f * 255).toInt() = 63, so the gradient runs from the tint at about
                // 25% opacity to opaque white.
                val gradientColors = intArrayOf(
                    ColorUtils.setAlphaComponent(
                        if (dominantColor == Color.WHITE) palette.getDarkMutedColor(Color.TRANSPARENT) else dominantColor,
                        (0.25f * 255).toInt()
                    ),
                    Color.WHITE
                )
                val drawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    colors = gradientColors
                    gradientType = GradientDrawable.LINEAR_GRADIENT
                    // Sets only the intrinsic size; as a view background the drawable is drawn to
                    // the view's bounds.
                    setSize(50, 50)
                }
                // Cached before the post so that a later selection of the same package takes the
                // synchronous path; the map is synchronized because this write happens off the
                // main thread.
                gradientCache[gameEx.packageName] = drawable
                ThreadPool.mainThread { applyBackground(drawable) }
            }
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * If release ran while the gradient was being built, the field is null and this does nothing.
     */
    private fun applyBackground(gradientDrawable: GradientDrawable) {
        appListCardBg?.background = gradientDrawable
    }

    /**
     * With a city, it stores either the "no connection" string or the city's name_mark in
     * AbTestState, depending on the disconnect flag in "sp_total_info". The header update (Di
     * only) and refreshSecondItem run even when there is no city.
     */
    fun onAccelerateEvent(accelerateInfo: AccelerateInfo?) {
        if (accelerateInfo == null) return
        accelerateInfo.city?.let { city ->
            val isDisconnect = SharedPrefsHelper.open(AppContext.getApplication(), "sp_total_info")
                .getBoolean("sp_disconnectioin", false)
            val cityName = if (isDisconnect) {
                AppContext.getApplication().resources.getString(R.string.noconnection)
            } else {
                city.name_mark
            }
            AbTestState.setValue(cityName)
        }
        if (AbTestConfig.isDiVersion()) {
            appHeader?.update()
        }
        getMixAppCard()?.refreshSecondItem()
    }

    // ===== Card orchestration =====

    fun attach(
        fragment: Fragment?,
        viewRoot: ViewGroup?,
        cardView: View,
        layout: LinearLayout?,
        appListCardBg: View,
        pluginCard: View?,
        bannerCard: BannerCard?,
        subscribeCard: SubscribeCard?,
        lifecycle: Lifecycle,
        compositeDisposable: CompositeDisposable
    ) {
        // Without a fragment nothing is stored and setUp is not called.
        fragment ?: return
        mFragment = fragment
        this.disposables = compositeDisposable
        mViewRoot = viewRoot
        this.appListCardBg = appListCardBg
        this.bannerCard = bannerCard

        // Non-Di only: the card fills the width at 120dp with no margins, and drops to an 81dp top
        // margin when (&& binds before ||) neither plugin install nor disposable cache applies, or
        // the environment check fails. Example: install=false, cache=false gives 81dp;
        // install=true with a ready environment keeps 0.
        if (!AbTestConfig.isDiVersion()) {
            // Assumes the card sits in a LinearLayout; any other parent's params make this cast
            // throw.
            val lp = cardView.layoutParams as LinearLayout.LayoutParams
            lp.leftMargin = 0
            lp.rightMargin = 0
            lp.topMargin = 0
            lp.height = DensityUtil.dpToPx(layout?.context, 120f)

            if (layout != null) {
                val ctx = layout.context
                if (ctx != null && (!AbTestCnHelper.shouldInstallPlugin(ctx) && !AbTestCnHelper.hasDisposableCache(ctx)
                            || !GSUtil.isPrepareEnvironmentResult(ctx, true))) {
                    lp.topMargin = DensityUtil.dpToPx(layout.context, 81f)
                }
            }
        }

        // The subscribe card is flattened and pinned 40dp high to the bottom of
        // fl_scroll_view_parent. It is added only when it has no parent, because addView on a view
        // that already has a parent throws; this lets attach run again.
        if (viewRoot != null && subscribeCard != null) {
            flattenCard(subscribeCard)
            val subscribeViewParams = FrameLayout.LayoutParams(-1, -2)
            subscribeViewParams.gravity = Gravity.BOTTOM
            subscribeViewParams.topMargin = 0
            subscribeViewParams.bottomMargin = 0
            subscribeViewParams.height = DensityUtil.dpToPx(fragment.context, 40f)
            val frame = viewRoot.findViewById<FrameLayout>(R.id.fl_scroll_view_parent)
            if (frame != null && subscribeCard.parent == null && frame.indexOfChild(subscribeCard) == -1) {
                frame.addView(subscribeCard, subscribeViewParams)
            }
            // Stored even when the frame was not found, so release still clears it.
            this.subscribeCard = subscribeCard
        }

        // A banner already in the layout is reset, then kept only when (plugin install or
        // disposable cache) and the environment is ready; every other case removes it.
        if (layout != null && bannerCard != null) {
            if (layout.indexOfChild(bannerCard) != -1) {
                bannerCard.reset()
                val ctx = layout.context
                if (AbTestCnHelper.shouldInstallPlugin(ctx) || AbTestCnHelper.hasDisposableCache(ctx)) {
                    if (!GSUtil.isPrepareEnvironmentResult(layout.context, true)) {
                        bannerCard.onRemove()
                    }
                } else {
                    bannerCard.onRemove()
                }
            }
            // Requires pluginCard to be non-null and a PluginCard whenever layout and bannerCard
            // are given. The plugin card is moved out of the linear layout into the banner's
            // bottom edge at 140dp with zero padding.
            if (layout.indexOfChild(pluginCard!!) != -1) {
                val card = pluginCard as PluginCard
                this.pluginCard = card
                flattenCard(card)
                layout.removeView(pluginCard)
                pluginCard.setPadding(0, 0, 0, 0)
                val lp = FrameLayout.LayoutParams(-1, -2)
                lp.gravity = Gravity.BOTTOM
                lp.height = DensityUtil.dpToPx(layout.context, 140f)
                bannerCard.addView(pluginCard, lp)
            }
        }

        if (layout != null) {
            // Cards are created only while missing, so repeated attach calls keep the existing
            // instances until release clears the map.
            if (cardMap["app_list_card"] == null) {
                val mix = AppListCard(cardView.context)
                cardMap[mix.getCardName()] = mix
            }
            if (cardMap["mix_app_card"] == null) {
                // Assumes rv_mix exists in the layout; a missing view makes getCardName throw on
                // null.
                val mixAppCard = layout.findViewById<MixAppCard>(R.id.rv_mix)
                cardMap[mixAppCard.getCardName()] = mixAppCard
            }
            // Set up once; the pull gesture calls onPullRefresh.
            if (swipeRefreshLayout == null) {
                swipeRefreshLayout = layout.findViewById(R.id.swipe_refresh)
                swipeRefreshLayout?.setColorSchemeColors(Color.parseColor("#10B8A1"))
                swipeRefreshLayout?.setOnRefreshListener { onPullRefresh() }
            }
        }

        // Created once per release cycle. The scroll listener ignores movements of 1px or less
        // (dy=1 does nothing, dy=-3 triggers); for larger ones it asks the helper to hide, and
        // once checkAndHide returns true the listener removes itself.
        if (voiceRoomHelper == null && viewRoot != null) {
            val ivVoiceRoom = viewRoot.findViewById<ImageView>(R.id.iv_voice_room)
            if (ivVoiceRoom != null) {
                voiceRoomHelper = TeamEntranceBanner(ivVoiceRoom)
                if (layout != null) {
                    val mixRv = layout.findViewById<MixAppCard>(R.id.rv_mix)
                    mixRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                            val absDy = Math.abs(dy)
                            if (absDy > 1) {
                                voiceRoomHelper?.let { helper ->
                                    if (helper.checkAndHide()) {
                                        rv.removeOnScrollListener(this)
                                    }
                                }
                            }
                        }
                    })
                }
            }
        }

        viewRoot?.requestLayout()
        // Runs last so that both cards are already in cardMap when setUp iterates it and the
        // disposables are stored for the subscriptions.
        setUp(fragment)
    }

    /**
     * Turns the indicator on and broadcasts "start_refresh"; it is turned off only by the
     * "stop_refresh" branch in setUp.
     */
    private fun onPullRefresh() {
        swipeRefreshLayout?.isRefreshing = true
        RxBus.getInstance().post("start_refresh")
    }

    /**
     * Forwards visibility to the mix card and switches the voice room helper on or off to match.
     */
    fun setExposeVisible(visible: Boolean) {
        getMixAppCard()?.setExposeVisible(visible)
        if (visible) {
            voiceRoomHelper?.activate()
        } else {
            voiceRoomHelper?.deactivate()
        }
    }

    /**
     * Any null argument makes this a no-op; otherwise it creates the app list card under its
     * literal key if missing, then binds the adapters to it.
     */
    fun attachCardAdapters(
        context: Context?,
        cardView: View?,
        dialogAdapter: CellLayoutAdapter?,
        cellLayoutAdapter: CellLayoutAdapter?
    ) {
        if (cardView == null || dialogAdapter == null || cellLayoutAdapter == null || context == null) return
        if (getAppListCard() == null) {
            val card = AppListCard(cardView.context)
            cardMap["app_list_card"] = card
        }
        getAppListCard()?.bindCard(context, cardView, dialogAdapter, cellLayoutAdapter)
    }

    /**
     * Full list: the Di version replaces the mix card's local list, other versions append to it;
     * the dialog apps are replaced, then auto-selection runs.
     */
    fun updateAppList(list: List<GaltenorAppInfo>) {
        if (AbTestConfig.isDiVersion()) {
            getMixAppCard()?.setLocalAppList(list)
        } else {
            getMixAppCard()?.addApps(list)
        }
        getAppListCard()?.replaceDialogApps(list)
        autoSelectApps(list)
    }

    /**
     * Acts only when the mix card exists and has no items; every app flagged isSelected is
     * launched with scrolling, each one asynchronously.
     */
    fun autoSelectApps(list: List<GaltenorAppInfo>) {
        if (list.isEmpty()) return
        val mixCard = getMixAppCard() ?: return
        if (!mixCard.hasItems()) {
            list.forEach { app ->
                if (app.isSelected) {
                    launchApp(app, true)
                }
            }
        }
    }

    /**
     * Incremental counterpart of updateAppList: it appends to both cards and does not auto-select.
     */
    fun updateListCards(list: List<GaltenorAppInfo>) {
        getAppListCard()?.appendDialogApps(list)
        getMixAppCard()?.addApps(list)
    }

    fun refreshMixCard() {
        getMixAppCard()?.refreshAll()
    }

    fun getAppListCardName(): String? = getAppListCard()?.getCardName()

    /**
     * A missing key or a card of another type makes the cast throw, which is caught and turned
     * into null; callers therefore use ?. throughout.
     */
    fun getMixAppCard(): MixAppCard? {
        return try {
            cardMap["mix_app_card"] as MixAppCard
        } catch (e: Exception) {
            null
        }
    }

    fun getAppListCard(): AppListCard? {
        return try {
            cardMap["app_list_card"] as AppListCard
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Removes the shadow and rounded corners so the card sits flush inside its new parent.
     */
    fun flattenCard(cardView: CardView) {
        cardView.elevation = 0f
        cardView.cardElevation = 0f
        cardView.radius = 0f
    }

    /**
     * Subscriptions are added only if attach stored a CompositeDisposable. SelectGame has no
     * observeOn and runs on the posting thread, which is fine because launchApp hops to the IO
     * pool; the other handlers are moved to the main thread because they touch views.
     */
    override fun setUp(fragment: Fragment) {
        for ((_, card) in cardMap) {
            card.setUp(fragment)
        }
        disposables?.let { disp ->
            disp.add(
                RxBus.getInstance().toObservable(SelectGame::class.java)
                    .subscribe { select ->
                        val app = select?.app ?: return@subscribe
                        Log.i(TAG, ":ABAP  toObservable SelectGame  ${app.appName}")
                        // Recorded before launching; the AppUpdateEvent2 handler below resets the
                        // mix adapter only while this is empty.
                        GameOrderRepo.instance.selectPkg = app.appPackageName
                        launchApp(app, true)
                    }
            )
            disp.add(
                RxBus.getInstance().toObservable(String::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { tkey ->
                        if (tkey == null) return@subscribe
                        // Each recognised String key maps to one action; any other string posted
                        // on the bus, such as "start_refresh", is ignored here.
                        if (TextUtils.equals(tkey.toString(), "notify_vip_switcher")) {
                            getMixAppCard()?.refreshTopItems()
                        } else if (TextUtils.equals(tkey.toString(), "action_show_game_store")) {
                            this@AbTestLauncher.showGameStore()
                        } else if (TextUtils.equals(tkey.toString(), "action_close_game_store")) {
                            this@AbTestLauncher.hideGameStore()
                        } else if (TextUtils.equals(tkey.toString(), "stop_refresh")) {
                            swipeRefreshLayout?.isRefreshing = false
                        } else if (TextUtils.equals(tkey.toString(), "account_item_count_change")) {
                            getMixAppCard()?.refreshAppData()
                        } else if (TextUtils.equals(tkey.toString(), "select_country_change")) {
                            getMixAppCard()?.refreshSecondItem()
                        }
                    }
            )
            disp.add(
                RxBus.getInstance().toObservable(GameExChangeEvent::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { event ->
                        event ?: return@subscribe
                        loadBackground(event.gameEx)
                    }
            )
            disp.add(
                RxBus.getInstance().toObservable(AppUpdateEvent2::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { event ->
                        event ?: return@subscribe
                        GameOrderRepo.instance.removeRecommendApp(event.appInfo)
                        if (TextUtils.isEmpty(GameOrderRepo.instance.selectPkg)) {
                            getMixAppCard()?.resetAdapter()
                        }
                    }
            )
            disp.add(
                RxBus.getInstance().toObservable(SyncAppList::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { syncAppList ->
                        syncAppList ?: return@subscribe
                        // update=true appends the apps; false replaces them through updateAppList,
                        // which may also auto-select.
                        if (syncAppList.update) {
                            updateListCards(syncAppList.list)
                        } else {
                            updateAppList(syncAppList.list)
                        }
                    }
            )
        }

        // Flags are re-read on every setUp: the account entrance defaults to false, the expense
        // switch to true.
        val flowPkg = SharedPrefsHelper.open(AppContext.getApplication(), "sp_total_info")
            .getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
        AbTestFlags.setPending(flowPkg)
        val flowEnable = SharedPrefsHelper.open(AppContext.getApplication(), "sp_flow_info")
            .getBoolean("sp_key_expense_switch", true)
        AbTestFlags.setShowEnabled(flowEnable)
    }

    // ===== Game store view =====

    fun showGameStore() {
        // Requires attach. out_touch_layout is found from the window's root view and cached. The
        // store layout is created once, with a closeMsg equal to the String key that setUp maps to
        // hideGameStore.
        val root = mViewRoot ?: return
        if (outTouchLayout == null) {
            outTouchLayout = root.rootView.findViewById(R.id.out_touch_layout)
        }
        if (gameStoreLayout == null) {
            gameStoreLayout = GameStoreListLayout(root.context)
            gameStoreLayout?.closeMsg = "action_close_game_store"
        }
        val outLayout = outTouchLayout
        val storeLayout = gameStoreLayout
        if (outLayout != null && storeLayout != null) {
            // Adding only when absent makes repeated calls harmless.
            if (outLayout.indexOfChild(storeLayout) == -1) {
                outTouchLayout?.addView(
                    storeLayout,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
        mFragment?.let {
            // Switches the status bar style; hideGameStore restores it only when it removes the
            // store layout.
            GameStoreListLayout.Companion.setLightStatusBar(it.requireActivity())
        }
        getAppListCard()?.dialogAdapter?.let { adapter ->
            gameStoreLayout?.setCellAdapter(adapter)
        }
    }

    /**
     * The status bar is restored and the layout removed only if the store layout is actually a
     * child; the app list dialog is hidden in every case.
     */
    fun hideGameStore() {
        if (mViewRoot != null) {
            val outLayout = outTouchLayout
            val storeLayout = gameStoreLayout
            if (outLayout != null && storeLayout != null) {
                if (outLayout.indexOfChild(storeLayout) != -1) {
                    mFragment?.let {
                        GameStoreListLayout.Companion.restoreSystemUi(it.requireActivity())
                    }
                    outLayout.removeView(storeLayout)
                }
            }
        }
        getAppListCard()?.hideAppListDialog()
    }

    /**
     * Null until showGameStore has created the store layout, and again after release.
     */
    fun getCellLayout(): CellLayout? = gameStoreLayout?.cellLayout

    /**
     * Reports false before attach or after release. The Di version also counts a view tagged
     * "game_store_view" under out_touch_layout; otherwise it checks whether the store layout is a
     * child of the cached container.
     */
    fun isGameStoreShowing(): Boolean {
        mViewRoot ?: return false
        val mainFragment = mFragment as? MainFragment
        if (AbTestConfig.isDiVersion() && mainFragment != null) {
            val rootView = mainFragment.getRootView()?.rootView
            val layoutContainer = rootView?.findViewById<ViewGroup>(R.id.out_touch_layout)
            if (layoutContainer?.findViewWithTag<LinearLayout>("game_store_view") != null) {
                return true
            }
        }
        val storeLayout = gameStoreLayout
        val outLayout = outTouchLayout
        if (storeLayout != null && outLayout != null) {
            return outLayout.indexOfChild(storeLayout) != -1
        }
        return false
    }

    // ===== Banner/Card visibility =====

    fun resetBannerLayout() {
        // Undoes attach's nesting: the plugin card is taken out of the banner and the banner is
        // removed; the background is made visible and the app list card gets an 81dp top margin.
        bannerCard?.let { card ->
            pluginCard?.let { plugin ->
                if (card.indexOfChild(plugin) != -1) {
                    card.removeView(plugin)
                }
            }
            card.onRemove()
        }
        appListCardBg?.let { bg ->
            if (bg.visibility != View.VISIBLE) {
                bg.visibility = View.VISIBLE
            }
        }
        getAppListCard()?.let { card ->
            card.cardView?.let { cv ->
                val lp = cv.layoutParams as LinearLayout.LayoutParams
                // The params are changed in place, so the root's requestLayout is what applies the
                // new margin.
                lp.topMargin = DensityUtil.dpToPx(mViewRoot?.context, 81f)
                mViewRoot?.requestLayout()
            }
        }
    }

    /**
     * INVISIBLE keeps the background's space in the layout, unlike GONE.
     */
    fun hideAppListCard() {
        resetCardMargins()
        appListCardBg?.visibility = View.INVISIBLE
    }

    fun resetCardMargins() {
        getAppListCard()?.let { card ->
            card.cardView?.let { cv ->
                val lp = cv.layoutParams as LinearLayout.LayoutParams
                lp.topMargin = DimensionUtils.dpToPx(12)
                lp.leftMargin = DimensionUtils.dpToPx(12)
                lp.rightMargin = DimensionUtils.dpToPx(12)
                // Reassigning the params makes the view lay itself out again with the 12dp
                // margins.
                cv.layoutParams = lp
            }
        }
    }

    // ===== Configurable lifecycle =====

    override fun release() {
        // Subscriptions are disposed first so that no bus handler runs while cards are released
        // and fields cleared; clearing the map makes the next attach create fresh cards.
        Log.i(TAG, "ABAP :finish() ")
        disposables?.dispose()
        for ((_, card) in cardMap) {
            card.release()
        }
        cardMap.clear()
        disposables = null
        bannerCard = null
        subscribeCard = null
        mViewRoot = null
        outTouchLayout = null
        gameStoreLayout = null
        appListCardBg = null
        voiceRoomHelper = null
        swipeRefreshLayout = null
        pluginCard = null
        appHeader = null
        mFragment = null
        // Emptied so that gradients are rebuilt for the next screen.
        gradientCache.clear()
    }

    /**
     * Only resets the mix card's load-more state; it does nothing if that card is absent.
     */
    fun onCardResume() {
        getMixAppCard()?.resetLoadMore()
    }

    fun isEnabled(): Boolean = true

    /**
     * Synchronized because loadIconBackground writes from the IO pool while loadBackground reads
     * on the main thread; keyed by package name.
     */
    private val gradientCache: MutableMap<String, GradientDrawable> =
        Collections.synchronizedMap(HashMap<String, GradientDrawable>())
}
