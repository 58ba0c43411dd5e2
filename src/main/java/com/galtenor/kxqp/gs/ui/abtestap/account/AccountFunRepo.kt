/*
 * Backs an A/B-tested account-center screen. It keeps a fixed list of account function entries and
 * works out which are visible. It loads paged game recommendations and an optional banner on a
 * background thread, and builds per-game detail records. refresh queues loadRecommend on
 * ThreadPool; each load picks a source from requestPage and whether a game has been launched, may
 * insert a promo entry, pairs apps two by two with pairApps and posts the pairs to
 * recommendLiveData. requestPage and leftoverApp carry over between loads until release resets
 * them, so the next refresh starts again at the first page.
 */
package com.galtenor.kxqp.gs.ui.abtestap.account

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.palette.graphics.Palette
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository
import com.galtenor.kxqp.community.helper.CommunityHelper2
import com.galtenor.kxqp.community.helper.GamesCommunityHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.AppRecommend
import com.galtenor.kxqp.community.repository.AppRecommendRepository
import com.galtenor.kxqp.community.vm.AppDetailViewModel
import com.galtenor.kxqp.gs.bean.TodayRecommend
import com.galtenor.kxqp.gs.content.TodayRecommendManager
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.ui.AbTestLauncher
import com.galtenor.kxqp.gs.ui.component.banner.BannerModel
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.IoUtil
import com.galtenor.kxqp.gs.util.ListUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.SwitchConfig
import com.galtenor.kxqp.gs.util.TimeUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.ui.detail.RankingDetailInfo
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2
import com.zero.support.core.task.Response
import java.io.FileInputStream
import java.util.Random
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * abtest—账号中心
 */
object AccountFunRepo {
    /** Callers (Java and Kotlin) reach the object as X.instance. */
    @JvmField
    val instance = this


    /**
     * Created lazily by the first loadRecommend and dropped by release, so after a release the
     * next load builds a new repository.
     */
    private var communityRepo: AppRecommendRepository? = null
    /**
     * Counts loads since the last release: 0 means the next load is the first page. It is volatile
     * because loads run on ThreadPool while getRequestPage may be read from other threads.
     */
    @Volatile
    private var requestPage = 0
    /**
     * Holds the unpaired last app when a load returns an odd count, so pairApps can put it first
     * in the next batch. It is cleared at the first page and by release.
     */
    private var leftoverApp: GaltenorAppInfo? = null
    private var logTag = "DataRepo"

    private val drawableCache: MutableMap<String, Drawable> = LinkedHashMap()
    /**
     * Six backgrounds, indexed by randomBgResId's nextInt(6), which yields 0 to 5, so list size
     * and bound must change together.
     */
    private val bgResIds: MutableList<Int> = arrayListOf(
        R.drawable.bg_select_game_01,
        R.drawable.bg_select_game_02,
        R.drawable.bg_select_game_03,
        R.drawable.bg_select_game_04,
        R.drawable.bg_select_game_05,
        R.drawable.bg_select_game_06
    )
    private val bgResNames: MutableList<String> = arrayListOf(
        "bg_select_game_01",
        "bg_select_game_02",
        "bg_select_game_03",
        "bg_select_game_04",
        "bg_select_game_05",
        "bg_select_game_06"
    )
    /**
     * Filled with the package names of the today-recommend list and passed to
     * AppRecommend.toAppList on later community loads.
     */
    private val recommendPackages: MutableSet<String> = LinkedHashSet()
    /**
     * Per-package detail records. Entries are added by getAppDetail and never removed here, so a
     * package's detail is fetched at most once per process.
     */
    private val detailCache: MutableMap<String, AbTestGame> = LinkedHashMap()
    /**
     * Each value is one load's batch of app pairs, not the whole list so far. A null value appears
     * only after release.
     */
    private val recommendLiveData = MutableLiveData<MutableList<Pair<GaltenorAppInfo, GaltenorAppInfo>>>()
    private val bannerLiveData = MutableLiveData<BannerBean>()

    /**
     * The positions are fixed and relied on by onAccFunChange: 0 is the GA entry, 2 the tool mall,
     * 3 the community (plant), 4 the limited-welfare entry; the VIP entry is found by its
     * actionMsg instead.
     */
    private val accountItems: MutableList<AccountFunctionItem> = arrayListOf(
        AccountFunctionItem(
            false,
            AppContext.getApplication().getString(R.string.ga_account),
            R.drawable.account_fun_ga,
            R.drawable.account_fun_ga_v2,
            "account_item_ga"
        ),
        AccountFunctionItem(
            true,
            AppContext.getApplication().getString(R.string.open_high_speed_vip),
            R.drawable.account_fun_open_vip,
            R.drawable.account_fun_open_vip_v2,
            "account_item_vip"
        ),
        AccountFunctionItem(
            false,
            AppContext.getApplication().getString(R.string.game_tool_mall),
            R.drawable.account_fun_game_mall,
            R.drawable.account_fun_game_mall_v2,
            "account_item_tool_mall"
        ),
        AccountFunctionItem(
            false,
            CommunityHelper2.getCommunityName(),
            R.drawable.account_fun_plant,
            R.drawable.account_fun_plant_v2,
            "account_item_plant"
        ),
        AccountFunctionItem(
            false,
            AppContext.getApplication().getString(R.string.time_limited_welfare),
            R.drawable.account_fun_git,
            R.drawable.account_fun_git_v2,
            "account_item_limit"
        ),
        AccountFunctionItem(
            true,
            AppContext.getApplication().getString(R.string.help_and_feedback_v2),
            R.drawable.account_fun_feed_back,
            R.drawable.account_fun_feed_back_v2,
            "account_item_feed_back"
        ))

    /**
     * Serializes loadRecommend bodies, so requestPage, leftoverApp and recommendPackages are not
     * updated by two loads at once.
     */
    private val loadLock: ReentrantLock = ReentrantLock()

    /**
     * Rebuilt from accountItems on every onAccFunChange call; callers get the live list, not a
     * copy.
     */
    private val visibleItems: MutableList<AccountFunctionItem> = ArrayList()

    fun getVisibleItems(): MutableList<AccountFunctionItem> {
        return visibleItems
    }

    fun getRecommendLiveData(): LiveData<MutableList<Pair<GaltenorAppInfo, GaltenorAppInfo>>> {
        return recommendLiveData
    }

    fun getBannerLiveData(): LiveData<BannerBean> {
        return bannerLiveData
    }

    /**
     * A null flag leaves that entry's visibility as it is. changed turns true only when a flag
     * really flips, or when entry 4 was marked by markActionItem; only then is the count-change
     * event posted on RxBus. The VIP title is refreshed on every call but never sets changed.
     * Example: with gaShow=true while entry 0 already shows, nothing is posted unless another flag
     * differs.
     */
    fun onAccFunChange(gaShow: Boolean?, giftShow: Boolean?, plantShow: Boolean?, toolMall: Boolean?) {
        Log.d(logTag, " onAccFunChange  gaShow=${gaShow}, giftShow = $giftShow,  plantShow = $plantShow,  toolMallShow = $toolMall  ")
        // Clearing first means visibleItems always matches the current show flags, even when no
        // flag changed.
        visibleItems.clear()
        var changed = false
        if (gaShow != null && accountItems[0].show != gaShow) {
            accountItems[0].show = gaShow
            changed = true
        }
        // Entry 4 is also reprocessed when its configChange flag is set, even if giftShow is null
        // or unchanged, so a new experiment title and image still reach it.
        if ((giftShow != null && accountItems[4].show != giftShow) || accountItems[4].configChange) {
            if (giftShow != null) {
                accountItems[4].show = giftShow
            }
            applyAbTestItem(accountItems[4])
            // The flag is consumed here so the same mark triggers only one refresh of entry 4.
            if (accountItems[4].configChange) {
                accountItems[4].configChange = false
            }
            changed = true
        }
        if (plantShow != null && accountItems[3].show != plantShow) {
            accountItems[3].show = plantShow
            changed = true
        }
        if (toolMall != null && accountItems[2].show != toolMall) {
            accountItems[2].show = toolMall
            changed = true
        }
        // Read once before the loop; the VIP entry's title then reads as continue or open
        // depending on this status.
        val isVip = UserInfoHelper.getInstance().isVip(AppContext.getApplication())
        accountItems.forEach {
            if (it.show) {
                visibleItems.add(it)
            }
            if (TextUtils.equals(it.actionMsg, "account_item_vip")) {
                if (isVip) {
                    it.title = AppContext.getApplication().getString(R.string.continue_high_speed_vip)
                } else {
                    it.title = AppContext.getApplication().getString(R.string.open_high_speed_vip)
                }
            }
        }
        // The swap between the limited-welfare and community entries applies only to the
        // banner-style layout, and only after visibleItems has been rebuilt.
        if (AbTestConfig.isBannerStyle()) {
            reorderItems()
        }
        if (changed) {
            RxBus.getInstance().post("account_item_count_change")
        }
    }

    /**
     * Works only on visibleItems. If either entry is hidden its index stays -1 and the list is
     * left as it is.
     */
    fun reorderItems() {
        val size = visibleItems.size
        var indexLimit = -1
        var indexPlant = -1
        for (i in 0 until size) {
            if (TextUtils.equals(visibleItems[i].actionMsg, "account_item_limit")) {
                indexLimit = i
            }
            if (TextUtils.equals(visibleItems[i].actionMsg, "account_item_plant")) {
                indexPlant = i
            }
        }
        // 交换 limit 与 plant 两项的位置
        if (indexLimit != -1 && indexPlant != -1) {
            val limitOriItem = visibleItems[indexLimit]
            val plantOriItem = visibleItems[indexPlant]
            visibleItems.removeAt(indexLimit)
            visibleItems.removeAt(indexPlant)
            visibleItems.add(indexPlant, limitOriItem)
            visibleItems.add(indexLimit, plantOriItem)
        }
    }

    /**
     * Marks only the first item whose actionMsg matches. Of these flags, onAccFunChange reads only
     * entry 4's, on its next call.
     */
    fun markActionItem(actionMsg: String) {
        for (item in accountItems) {
            if (TextUtils.equals(actionMsg, item.actionMsg)) {
                item.configChange = true
                break
            }
        }
    }

    /**
     * Checks the experiments in order and applies the first match. When none is active the item
     * keeps its current title and image.
     */
    fun applyAbTestItem(item: AccountFunctionItem) {
        when {
            AbTestConfig.isFreeVipEntry() -> {
                item.title = AppContext.getApplication().getString(R.string.get_vip_free)
                item.imageUrl = "https://cdn.gamehub.example//VIPICON.png"
            }
            AbTestConfig.isGameGroupEntry() -> {
                item.title = AppContext.getApplication().getString(R.string.join_game_group)
                item.imageUrl = "https://cdn.gamehub.example//gamegroup.png"
            }
            AbTestConfig.isGameStrategyEntry() -> {
                item.title = AppContext.getApplication().getString(R.string.acc_game_strategy)
                item.imageUrl = "https://cdn.gamehub.example//guide.png"
            }
        }
    }

    /**
     * Returns white for an empty path. Otherwise it decodes the file, takes the palette's dominant
     * colour and, when that comes back white (also the fallback when there is no swatch), uses the
     * dark muted colour instead. The result is given 25% opacity: 255 * 0.25 = 63.75, truncated to
     * alpha 63. A null bitmap also yields plain opaque white.
     */
    fun getDominantColor(localUrl: String?): Int {
        if (TextUtils.isEmpty(localUrl)) {
            return Color.WHITE
        }
        val bm: Bitmap? = if (!TextUtils.isEmpty(localUrl)) {
            var inputStream: FileInputStream? = null
            try {
                inputStream = FileInputStream(localUrl)
                BitmapFactory.decodeStream(inputStream)
            } catch (ignored: Exception) {
                BitmapFactory.decodeResource(AppContext.getApplication().resources, AbTestLauncher.getStoreItemCount())
            } finally {
                // The stream is closed whether decoding succeeded or threw.
                IoUtil.closeQuietly(inputStream)
            }
        } else {
            BitmapFactory.decodeResource(AppContext.getApplication().resources, AbTestLauncher.getStoreItemCount())
        }
        var defaultColor = Color.WHITE
        if (bm != null) {
            val palette = Palette.from(bm).generate()
            val dominantColor = palette.getDominantColor(Color.WHITE)
            defaultColor = if (dominantColor == Color.WHITE) palette.getDarkMutedColor(Color.WHITE) else dominantColor
            // 设置透明度 25%
            defaultColor = ColorUtils.setAlphaComponent(defaultColor, (255 * 0.25f).toInt())
        }
        return defaultColor
    }

    /**
     * Returns null for a null or empty name and the cached record when one exists. Otherwise it
     * fetches the detail synchronously, fills a new AbTestGame and caches it in the finally block.
     * A fetch that throws therefore still leaves its partly filled item in the cache, and later
     * calls return it without fetching again.
     */
    fun getAppDetail(packageName: String?): AbTestGame? {
        if (packageName.isNullOrEmpty()) {
            return null
        } else if (detailCache[packageName] != null) {
            return detailCache[packageName]
        }
        val item = AbTestGame()
        item.packageName = packageName
        try {
            // The tool entrance is copied only when the global switch is on and the stored
            // Google-account-entrance preference is true; otherwise those fields stay unset even
            // if the server sends entrances.
            val show = SwitchConfig.getInstance(AppContext.getApplication()).isSwitcherEnabled()
                    && SharedPrefsHelper.open(AppContext.getApplication(), "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
            val detailInfoResponse = CommunitySource.fetchAppDetail(AppContext.getApplication(), packageName)
            // Only code 1 fills the detail fields. Any other code, or a null response, still
            // continues to refreshAccStatus and applyVoiceRoom with just the package name set.
            if (detailInfoResponse?.code == 1) {
                AppDetailViewModel.mergeAppInfo(AppContext.getApplication(), detailInfoResponse.data as RankingDetailInfo)
                val detailInfo = detailInfoResponse.data as RankingDetailInfo
                if (detailInfo.mEntrancesList != null && detailInfo.mEntrancesList.size > 0) {
                    if (show) {
                        item.toolActionUrl = detailInfo.mEntrancesList[0].url
                        item.toolActionName = detailInfo.mEntrancesList[0].title
                    }
                }
                item.hasDetail = true
                // A community id of 0 keeps the item's default start id.
                if (detailInfo.communityId != 0) {
                    item.startCommunityId = detailInfo.communityId
                }
                item.gameType = detailInfo.gameType
                item.buttonStatus = detailInfo.buttonStatus
                item.buttonText = detailInfo.buttonText
                item.gameName = detailInfo.name
                item.dataFinderId = detailInfo.datafinder_game_id
                // An empty title picture keeps the item's existing background picture.
                if (!TextUtils.isEmpty(detailInfo.titlepic)) {
                    item.gameBgPic = detailInfo.titlepic
                }
            }
            item.refreshAccStatus()
            applyVoiceRoom(item)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The stamp records the day the cached entry was built.
            item.dateStr = TimeUtil.getTimeToDay(System.currentTimeMillis())
            detailCache[packageName] = item
        }
        return item
    }

    /**
     * Prefers the community already known locally and calls the entrance fetch only when none is
     * known. A null entrance leaves hasVoiceRoom unchanged.
     */
    private fun applyVoiceRoom(item: AbTestGame) {
        val community = GamesCommunityHelper.getCommunity(item.packageName)
        if (community == null) {
            CommunitySource.fetchCommunityEntrance(AppContext.getApplication(), item.packageName)?.let { entrance ->
                item.hasVoiceRoom = entrance.hasVoiceRoom
            }
        } else {
            item.hasVoiceRoom = community.hasVoiceRoom
        }
    }

    /**
     * The only entry point for loading: the work goes to ThreadPool because loadRecommend makes
     * blocking network calls, including loadBanner's execute.
     */
    fun refresh() {
        ThreadPool.queue {
            loadRecommend()
        }
    }

    /**
     * Page 0 resets leftoverApp and may load the banner. A user who has launched a game, or any
     * later page, gets the community recommendations. A user who has not launched a game gets
     * today's recommendations on the first page, topped up from the community when they make two
     * pairs or fewer. Errors are only printed, and requestPage may already have been incremented
     * when one occurs.
     */
    private fun loadRecommend() {
        try {
            if (communityRepo == null) {
                communityRepo = AppRecommendRepository(AppContext.getApplication())
            }
            Log.i(logTag, "ABAP :loadMoreData()  isActive  ${GSUtil.hasLaunchedGame(AppContext.getApplication())}   requestPage  $requestPage")
            loadLock.withLock {
                var loadList: ArrayList<GaltenorAppInfo> = ArrayList()
                if (requestPage == 0) {
                    leftoverApp = null
                    if (AbTestConfig.isBannerStyle()) {
                        loadBanner()
                    }
                }
                val isActive = GSUtil.hasLaunchedGame(AppContext.getApplication())
                if (isActive || requestPage != 0) {
                    val allRecommends = communityRepo!!.getRecommends(false, "index")
                    loadList = AppRecommend.toAppList(allRecommends, recommendPackages) as ArrayList<GaltenorAppInfo>
                    // Incremented before insertPromoItem, so the promo goes in when requestPage
                    // has become 1, that is, only on the first load after a reset.
                    requestPage++
                    if (AbTestConfig.isVipPromo() || AbTestConfig.isServicePromo() || AbTestConfig.isUserGuidePromo() || AbTestConfig.isVipPromoV2() || AbTestConfig.isVipPromoV1()) {
                        if (!AbTestConfig.isBannerStyle()) {
                            insertPromoItem(requestPage, loadList)
                        }
                    }
                    recommendLiveData.postValue(pairApps(loadList))
                } else {
                    requestPage++
                    val response = TodayRecommendManager.getInstance().fetchTodayRecommend(AppContext.getApplication())
                    val mRepository = RankingRepository.getInstance(AppContext.getApplication())
                    val todayRecommend = response?.data as? TodayRecommend
                    if (todayRecommend == null) {
                        // An empty batch is posted here, yet the code goes on: the promo step and
                        // the community top-up below can still post a second value.
                        recommendLiveData.postValue(ArrayList())
                    } else {
                        loadList = mRepository.convertAppInfos(todayRecommend.list) as ArrayList<GaltenorAppInfo>
                        // Replaced, not merged, so only the latest today list is passed to
                        // toAppList.
                        recommendPackages.clear()
                        loadList.forEach {
                            recommendPackages.add(it.appPackageName)
                        }
                    }
                    if (AbTestConfig.isVipPromo() || AbTestConfig.isServicePromo() || AbTestConfig.isUserGuidePromo() || AbTestConfig.isVipPromoV1() || AbTestConfig.isVipPromoV2()) {
                        if (!AbTestConfig.isBannerStyle()) {
                            insertPromoItem(requestPage, loadList)
                        }
                    }
                    val pairs = pairApps(loadList)
                    // Example: six today apps, with no leftover and no promo, give three pairs and
                    // no top-up; four apps give two pairs, so community recommendations are paired
                    // and appended.
                    if (pairs.size <= 2) {
                        val allRecommends = communityRepo!!.getRecommends(false, "index")
                        val list = AppRecommend.toAppList(allRecommends, recommendPackages) as ArrayList<GaltenorAppInfo>
                        val shortPairs = pairApps(list)
                        if (shortPairs.size > 0) {
                            pairs.addAll(shortPairs)
                        }
                    }
                    recommendLiveData.postValue(pairs)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getRequestPage(): Int {
        return requestPage
    }

    /**
     * Runs the request synchronously on the calling thread and keeps only the first banner item
     * before posting. Parse failures and network errors are logged, and nothing is posted then.
     */
    fun loadBanner() {
        try {
            val tr = ApiManager2.create(ServerApi::class.java)
                .getBannerList("index", "index")
                .toCall()
                .execute() as Response<String>?
            val json = tr?.body()
            val model = BannerModel(AppContext.getApplication(), 0.29761904f)
            val bannerBean: BannerBean? = model.parseBanner(AppContext.getApplication(), json)
            if (bannerBean != null && !ListUtil.isEmpty(bannerBean.items)) {
                val item: BannerItemBean = bannerBean.items[0]
                bannerBean.items.clear()
                bannerBean.items.add(item)
                bannerLiveData.postValue(bannerBean)
            }
        } catch (e: java.lang.Exception) {
            Log.d(logTag, "loadBannerBean failed : ${e.message}")
        }
    }

    /**
     * Adds one entry at index 2 only on the first page and only when the list holds at least two
     * apps, so the promo follows the first pair. The experiment checks are ordered, and the first
     * match chooses the image and text. Type 18 is the same for every variant. Users whose stored
     * crop id equals either listed value get no promo.
     */
    fun insertPromoItem(requestPage: Int, list: ArrayList<GaltenorAppInfo>) {
        // 运营推广
        if (AbTestConfig.isVipPromo() || AbTestConfig.isServicePromo() || AbTestConfig.isUserGuidePromo() || !GSUtil.isWeChatShareNeeded()) {
            val cpId = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").getString("sp_key_user_crop_id", "")
            if (!TextUtils.equals(cpId, "CORP_ID_PLACEHOLDER_1") && !TextUtils.equals(cpId, "CORP_ID_PLACEHOLDER_2")) {
                // The size check guarantees index 2 is valid for add; with exactly two apps the
                // promo is appended at the end.
                if (requestPage == 1 && !ListUtil.isEmpty(list) && list.size >= 2) {
                    if (AbTestConfig.isVipPromoV1()) {
                        val app = GaltenorAppInfo()
                        app.picture = "https://cdn.gamehub.example//VIP1.png"
                        app.desc = AppContext.getApplication().getString(R.string.join_get_vip)
                        app.appName = AppContext.getApplication().getString(R.string.this_function_jump_to_wx)
                        app.virtual_DisPlay_Icon_Type = 18
                        list.add(2, app)
                    } else if (AbTestConfig.isVipPromoV2()) {
                        val app = GaltenorAppInfo()
                        app.picture = "https://cdn.gamehub.example//VIP2.png"
                        app.desc = AppContext.getApplication().getString(R.string.join_get_vip_v2)
                        app.appName = AppContext.getApplication().getString(R.string.this_function_jump_to_wx)
                        app.virtual_DisPlay_Icon_Type = 18
                        list.add(2, app)
                    } else if (AbTestConfig.isVipPromo()) {
                        val app = GaltenorAppInfo()
                        app.picture = "https://cdn.gamehub.example//VIP.png"
                        app.desc = AppContext.getApplication().getString(R.string.join_get_vip_v2)
                        app.appName = AppContext.getApplication().getString(R.string.this_function_jump_to_wx)
                        app.virtual_DisPlay_Icon_Type = 18
                        list.add(2, app)
                    } else if (AbTestConfig.isServicePromo()) {
                        val app = GaltenorAppInfo()
                        app.picture = "https://cdn.gamehub.example//service.png"
                        app.desc = AppContext.getApplication().getString(R.string.join_get_vip_v3)
                        app.appName = AppContext.getApplication().getString(R.string.this_function_jump_to_wx)
                        app.virtual_DisPlay_Icon_Type = 18
                        list.add(2, app)
                    } else if (AbTestConfig.isUserGuidePromo()) {
                        val app = GaltenorAppInfo()
                        app.picture = "https://cdn.gamehub.example//userguide.png"
                        app.desc = AppContext.getApplication().getString(R.string.join_get_vip_v4)
                        app.appName = AppContext.getApplication().getString(R.string.this_function_jump_to_wx)
                        app.virtual_DisPlay_Icon_Type = 18
                        list.add(2, app)
                    }
                }
            }
        }
    }

    /**
     * An empty list returns no pairs and keeps any leftover. Otherwise a carried leftover is put
     * first, and an odd count holds back the last app for the next call. Example: five apps with
     * no leftover give pairs (1,2) and (3,4), and app 5 is kept; a next batch of four becomes five
     * with app 5 in front, again giving two pairs plus a new leftover.
     */
    fun pairApps(list: MutableList<GaltenorAppInfo>): MutableList<Pair<GaltenorAppInfo, GaltenorAppInfo>> {
        if (list.isEmpty()) {
            return ArrayList()
        } else {
            if (leftoverApp != null) {
                list.add(0, leftoverApp!!)
                leftoverApp = null
            }
            // 数量为奇数时留下最后一个，下次加载时再配对
            if (list.size % 2 == 1) {
                leftoverApp = list.removeAt(list.size - 1)
            }
            val pairList = ArrayList<Pair<GaltenorAppInfo, GaltenorAppInfo>>()
            val ite = list.iterator()
            while (ite.hasNext()) {
                val first = ite.next()
                var second: GaltenorAppInfo? = null
                if (ite.hasNext()) {
                    second = ite.next()
                }
                // After the odd item is removed the list always has an even size, so every first
                // element finds a second.
                if (second != null) {
                    pairList.add(Pair(first, second))
                }
            }
            return pairList
        }
    }

    fun randomBgResId(): Int {
        val random = Random()
        val nextInt = random.nextInt(6)
        return bgResIds[nextInt]
    }

    /**
     * Looks up the cache only, never fetching, so it returns null until getAppDetail has run for
     * the package.
     */
    fun peekCachedDetail(pkg: String): AbTestGame? {
        return detailCache[pkg]
    }

    /**
     * Resets paging, the repository and the leftover so the next refresh starts at the first page.
     * detailCache and recommendPackages are kept. It uses setValue, which LiveData allows only on
     * the main thread.
     */
    fun release() {
        Log.d(logTag, "ABAP releaseRepo")
        requestPage = 0
        communityRepo = null
        leftoverApp = null
        recommendLiveData.value = null
    }
}
