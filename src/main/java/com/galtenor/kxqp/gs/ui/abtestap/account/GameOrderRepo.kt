/*
 * Keeps the display order and selection of the start page's game list. The order is stored in
 * shared preferences as a JSON list of GameOrder entries, and a set of dismissed recommended
 * packages is stored beside it. updateAppList filters an incoming list, binds cached details, and
 * then calls sortPackages. sortPackages rearranges the list in place: ordered games come first,
 * then the rest, then up to five recommended apps and up to two held-back type 2 games. It then
 * picks the selection and posts a SelectGame event on RxBus. The promote, remove and server-sync
 * methods change gameOrders, save it back, and post events so the list gets rebuilt.
 */
package com.galtenor.kxqp.gs.ui.abtestap.account

import android.text.TextUtils
import android.util.Log
import com.mibelor.ab_builder.config.AbTestConfig
import com.galtenor.kxqp.bean.AppNativeImportWhiteGame
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.content.GameContentRepository
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.abtestap.GameOrder
import com.galtenor.kxqp.gs.ui.abtestap.SelectGame
import com.galtenor.kxqp.gs.util.PluginUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2 as Api
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A process-wide singleton, so gameOrders, removedPackages, recommendApps and selectPkg are shared
 * by every caller and can be touched from the IO thread that fetches recommend apps.
 */
object GameOrderRepo {
    /** Callers (Java and Kotlin) reach the object as X.instance. */
    @JvmField
    val instance = this


    private const val tag = "GameOrderRepo"

    /**
     * Read from preferences on first access. Its list position becomes each entry's orderId when
     * saved, and sortPackages sorts on that orderId.
     */
    private val gameOrders by lazy { loadGameOrders() }

    /**
     * Packages of recommended apps the user dismissed. sortPackages skips them when it appends
     * recommendations.
     */
    private val removedPackages by lazy { loadRemovedPackages() }

    /**
     * A copy-on-write list, so sortPackages can iterate a snapshot while fetchRecommendApps
     * appends to it on another thread.
     */
    private val recommendApps = CopyOnWriteArrayList<GaltenorAppInfo>()

    /**
     * Package of the selected game. Null or empty makes sortPackages choose a default, and
     * removeRecommendApp empties it when the selected app is removed.
     */
    var selectPkg: String? = null

    /**
     * Only updateAppList writes this flag, and only to true, when the selected game's download
     * status differs from its cached detail.
     */
    var statusChanged = false

    /**
     * Rearranges appList in place and always finishes by choosing the selected entry. For example,
     * take [A, hot, B, C] where B has orderId 0 and C has orderId 1. The ordered games become [B,
     * C] and the rest become [A], giving [B, C, A]. The hot package is then pinned first, giving
     * [hot, B, C, A], and offset 1 makes B the default selection.
     */
    fun sortPackages(appList: MutableList<GaltenorAppInfo>) {
        val usdwGames = arrayListOf<GaltenorAppInfo>()
        var offset = 0
        //排序
        if (appList.size > 0) {
            // Built fresh on each call. If gameOrders repeats a package, the later entry wins.
            val orders = buildOrderMap()

            val sortable = arrayListOf<GaltenorAppInfo>()
            val iterator = appList.iterator()
            var hotInfo: GaltenorAppInfo? = null
            while (iterator.hasNext()) {
                val appInfo = iterator.next()
                // this package is taken out here and pinned at the top afterwards
                if (TextUtils.equals(appInfo.appPackageName, "com.hotplaygames.gt")) {
                    iterator.remove()
                    hotInfo = appInfo
                    offset = 1
                    continue
                }
                // When the AP branch is off, type 2 games are dropped. When it is on, they are
                // held back in usdwGames and appended after the recommendations.
                val inBlackWhiteList = !AbTestConfig.isApBranchEnabled()
                if (inBlackWhiteList) {
                    //黑白过滤的游戏不显示
                    if (appInfo.virtual_DisPlay_Icon_Type == 2) {
                        iterator.remove()
                        continue
                    }
                } else if (appInfo.virtual_DisPlay_Icon_Type == 2) {
                    iterator.remove()
                    usdwGames.add(appInfo)
                    continue
                }
                // Games without a stored order stay in appList in their incoming order and end up
                // after the sorted ones.
                if (orders.containsKey(appInfo.appPackageName)) {
                    iterator.remove()
                    val gameOrder = orders[appInfo.appPackageName]!!
                    appInfo.orderId = gameOrder.orderId
                    sortable.add(appInfo)
                }
            }
            if (sortable.size > 0) {
                sortable.sortWith(Comparator { app1, app2 ->
                    return@Comparator compareByOrder(app1, app2)
                })
            }
            // The games left over (unordered) are copied out so the sorted ones can be put in
            // front of them.
            val sortedApps = arrayListOf<GaltenorAppInfo>()
            sortedApps.addAll(appList)
            appList.clear()
            appList.addAll(sortable)
            appList.addAll(sortedApps)

            if (offset != 0 && hotInfo != null) {
                appList.add(0, hotInfo)
            }
        }

        // Recommendations are appended only when fewer than five non-plugin games are present.
        // Entries with an empty package name are not counted.
        if (recommendApps.size > 0) {
            val gamePackages = mutableMapOf<String, GaltenorAppInfo>()
            var gameCount = 0
            if (appList.isNotEmpty()) {
                for (appInfo in appList) {
                    val invalid = appInfo == null || TextUtils.isEmpty(appInfo.appPackageName)
                    if (!invalid) {
                        val isPlugin = PluginUtil.isRegisteredPlugin(appInfo.appPackageName)
                        if (!isPlugin) {
                            gameCount++
                        }
                        gamePackages[appInfo.appPackageName] = appInfo
                    }
                }
            }

            if (gameCount < 5) {
                var recommendCount = 0
                for (recommendApp in recommendApps) {
                    if (recommendCount == 5) {
                        break
                    }
                    val appInfo = gamePackages[recommendApp.appPackageName]
                    if (appInfo != null) {
                        continue
                    }
                    // recommendCount also goes up for dismissed packages, so a dismissed app uses
                    // one of the five slots without being shown. Apps already in the list are
                    // skipped and use no slot.
                    if (!removedPackages.contains(recommendApp.appPackageName)) {
                        appList.add(recommendApp)
                    }
                    recommendCount++
                }
            }
        }

        // Append at most two of the held-back type 2 games at the end
        if (usdwGames.size > 0) {
            // Only the first two held-back games are shown, in the order the loop found them.
            val hotApp = usdwGames[0]
            val newApp = if (usdwGames.size >= 2) {
                usdwGames[1]
            } else null
            appList.add(hotApp)
            if (newApp != null) {
                appList.add(newApp)
            }
        }

        //最后处理一次选中显示
        Log.i(
            tag,
            "ABAP : sortPackage origin  selectPkg= $selectPkg"
        )
        var isFind = false
        var selectedGame: GaltenorAppInfo? = null
        // offset skips the pinned hot package, so the default lands on the first game after it. On
        // an empty list, or one holding only the pinned package, selectPkg stays empty.
        if (TextUtils.isEmpty(selectPkg) && appList.size > offset) {
            selectPkg = appList[offset].appPackageName
            selectedGame = appList[offset]
        }

        // Every entry's isSelected flag is rewritten here. If several entries match, the last one
        // becomes selectedGame.
        for (app in appList) {
            app.isSelected = TextUtils.equals(
                selectPkg,
                app.appPackageName
            )
            if (app.isSelected) {
                Log.i(
                    tag,
                    "ABAP : sortPackage selectPkg= $selectPkg  downloadStatus = ${app.downloadStatus}"
                )
                selectedGame = app
                isFind = true
            }
        }
        Log.i(
            tag,
            "ABAP : sortPackage selectPkg= $selectPkg find= $isFind"
        )

        // A stored selectPkg that is no longer in the list falls back to index 0, which may be the
        // pinned package. An empty list posts a null selection only when the AP branch is on.
        if (!isFind) {
            //默认选第一个游戏
            if (appList.isNotEmpty()) {
                appList[0].isSelected = true
                selectPkg = appList[0].appPackageName
                RxBus.getInstance().post(SelectGame(appList[0]))
            } else if (AbTestConfig.isApBranchEnabled()) {
                RxBus.getInstance().post(SelectGame(null))
            }
        } else {
            if (selectedGame != null) {
                RxBus.getInstance().post(SelectGame(selectedGame))
            } else if (AbTestConfig.isApBranchEnabled()) {
                RxBus.getInstance().post(SelectGame(null))
            }
        }
    }

    /**
     * Sorts ascending by orderId, so position 0 in the saved gameOrders comes first.
     */
    private fun compareByOrder(
        info: GaltenorAppInfo,
        info1: GaltenorAppInfo,
    ): Int {
        return info.orderId.compareTo(info1.orderId)
    }

    /**
     * Filtering runs before binding so removed entries are never bound. Sorting runs last so it
     * sees the bound download states.
     */
    fun updateAppList(list: MutableList<GaltenorAppInfo>) {
        filterAppList(list)
        //绑定最新的下载状态
        if (list.isNotEmpty()) {
            for (appInfo in list) {
                // Entries without a cached detail keep their current fields and are only
                // re-sorted.
                if (appInfo == null || TextUtils.isEmpty(appInfo.appPackageName) || AccountFunRepo.peekCachedDetail(
                        appInfo.appPackageName
                    ) == null
                ) {
                    continue
                }

                // Only the selected game is checked, comparing its present download status with
                // the cached detail's appInfo status before the bind overwrites it.
                if (TextUtils.equals(appInfo.appPackageName, selectPkg)) {
                    val country = AccountFunRepo.peekCachedDetail(appInfo.appPackageName)
                    val isDownloadStatusChanged = country != null && (appInfo.downloadStatus == country.appInfo?.downloadStatus)
                    if (!isDownloadStatusChanged) {
                        statusChanged = true
                    }
                }

                appInfo.bindAPGameEx(AccountFunRepo.peekCachedDetail(appInfo.appPackageName))
            }
        }
        sortPackages(list)
    }

    /**
     * Removes entries in place by display type. Types 2 and 17 are dropped only when the AP branch
     * is off, and type 11 is always dropped.
     */
    fun filterAppList(list: MutableList<GaltenorAppInfo>) {
        if (list.isEmpty()) {
            return
        }
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            // Read for each element, so a branch change during iteration applies to the rest of
            // the list.
            val inBlackWhiteList = !AbTestConfig.isApBranchEnabled()
            val appInfo = iterator.next()
            if (inBlackWhiteList) {
                //黑白过滤的游戏不显示
                if (appInfo.virtual_DisPlay_Icon_Type == 2) {
                    iterator.remove()
                    continue
                }

                //排除推荐游戏
                if (appInfo.virtual_DisPlay_Icon_Type == 17) {
                    iterator.remove()
                    continue
                }
            }

            if (appInfo.virtual_DisPlay_Icon_Type == 11) {
                iterator.remove()
                continue
            }
        }
    }

    /**
     * Maps package name to order. Orders with a null packageName are left out, so they never match
     * an app.
     */
    private fun buildOrderMap(): MutableMap<String, GameOrder> {
        val orders = mutableMapOf<String, GameOrder>()
        if (gameOrders.isNotEmpty()) {
            for (order in gameOrders) {
                order.packageName?.let { orders[it] = order }
            }
        }
        return orders
    }

    /**
     * Moves the game's order to the front of gameOrders, creating one if absent, then makes it the
     * selection and saves. With orders [X, Y, Z] and Y promoted, the list becomes [Y, X, Z], with
     * orderIds reassigned as 0, 1, 2.
     */
    fun promoteGame(appInfo: GaltenorAppInfo) {
        var index = -1
        if (gameOrders.isNotEmpty()) {
            val iterator = gameOrders.iterator()
            var idx = 0
            while (iterator.hasNext()) {
                val order = iterator.next()
                // The loop does not break, so if a package appears more than once, the last match
                // is the one moved.
                if (TextUtils.equals(order.packageName, appInfo.appPackageName)) {
                    index = idx
                }
                idx++
            }
        }
        var promoteOrder = GameOrder(appInfo.appPackageName)
        if (index != -1) {
            promoteOrder = gameOrders.removeAt(index)
        }
        gameOrders.add(0, promoteOrder)
        selectPkg = appInfo.appPackageName
        saveGameOrders(gameOrders)

        RxBus.getInstance().post(SelectGame(appInfo))
    }

    /**
     * Same reordering as promoteGame, except selectPkg is left unchanged. The posted SelectGame
     * still carries this app.
     */
    fun pushGameToTop(appInfo: GaltenorAppInfo) {
        var index = -1
        if (gameOrders.isNotEmpty()) {
            val iterator = gameOrders.iterator()
            var idx = 0
            while (iterator.hasNext()) {
                val order = iterator.next()
                if (TextUtils.equals(order.packageName, appInfo.appPackageName)) {
                    index = idx
                }
                idx++
            }
        }
        var promoteOrder = GameOrder(appInfo.appPackageName)
        if (index != -1) {
            promoteOrder = gameOrders.removeAt(index)
        }
        gameOrders.add(0, promoteOrder)

        saveGameOrders(gameOrders)

        RxBus.getInstance().post(SelectGame(appInfo))
    }

    /**
     * Dismisses a game. Type 17 apps, the ones fetchRecommendApps marks, go into the persisted
     * removed set. Any other app loses its stored order.
     */
    fun removeRecommendApp(appInfo: GaltenorAppInfo) {
        if (TextUtils.equals(appInfo.appPackageName, selectPkg)) {
            // Clearing the selection lets the next sortPackages pick a default instead of looking
            // for the removed package.
            selectPkg = ""
        }
        if (appInfo.virtual_DisPlay_Icon_Type == 17) {
            //remove recommend app
            var removes = hashSetOf<String>()
            // The stored set is read again and merged, so entries saved earlier are kept. Write
            // and parse failures are only printed.
            var sp = SharedPrefsHelper.open(AppContext.currentApplication(), "sp_config").getString("sp_key_start_game_remove_package", "")
            try {
                if (!TextUtils.isEmpty(sp)) {
                    val typeToken: TypeToken<HashSet<String>> = RemovedPackagesGsonType()
                    val removeds: HashSet<String> = Gson().fromJson(sp, typeToken.type)
                    removes = removeds
                }
                if (!removes.contains(appInfo.appPackageName)) {
                    removes.add(appInfo.appPackageName)
                    SharedPrefsHelper.open(AppContext.currentApplication(), "sp_config").putString("sp_key_start_game_remove_package", Api.gson().toJson(removes))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The in-memory set is updated even if persisting failed, so the app stays hidden for
            // this process.
            removedPackages.add(appInfo.appPackageName)
        } else {
            var index = -1
            if (gameOrders.isNotEmpty()) {
                val iterator = gameOrders.iterator()
                var idx = 0
                while (iterator.hasNext()) {
                    val ordered = iterator.next()
                    if (TextUtils.equals(ordered.packageName, appInfo.appPackageName)) {
                        index = idx
                    }
                    idx++
                }
            }

            if (index != -1 && index < gameOrders.size) {
                gameOrders.removeAt(index)
            }

            saveGameOrders(gameOrders)
        }
        Log.i(
            tag,
            ":ABAP  removeRecommApp post DATA_CHANGE"
        )
        // The string event tells listeners to rebuild the list.
        RxBus.getInstance().post("game_sate_change")
    }

    /**
     * removeAll works on the copy-on-write list directly. Saving only happens when the list was
     * not empty beforehand.
     */
    fun removeGameOrder(appInfo: GaltenorAppInfo) {
        if (gameOrders.isNotEmpty()) {
            // CopyOnWriteArrayList iterators do not support remove()
            gameOrders.removeAll { order ->
                TextUtils.equals(order.packageName, appInfo.appPackageName)
            }
            saveGameOrders(gameOrders)
        }
    }

    /**
     * Server games that are not disabled are placed before all existing orders and then saved,
     * which renumbers every orderId. Nothing here removes packages that were already ordered.
     */
    fun checkNewServerGame(serverGames: List<AppNativeImportWhiteGame>) {
        val newServerGames = filterNewServerGames(serverGames)

        if (newServerGames.isEmpty()) {
            return
        }

        // An empty result returned early above, so reaching this point always changes and saves
        // the list.
        val serverOrders = toGameOrders(newServerGames)

        if (gameOrders.isNotEmpty()) {
            serverOrders.addAll(gameOrders)
        }

        // The list object is kept (cleared and refilled) because the lazy delegate always hands
        // out this same instance.
        with(gameOrders) {
            clear()
            addAll(serverOrders)
        }
        saveGameOrders(gameOrders)
        Log.i(
            tag,
            ":ABAP when add game  checkNewServerGame post DATA_CHANGE=="
        )
        RxBus.getInstance().post("game_sate_change")
    }

    /**
     * Renumbers the list so orderId equals position, marks only the first entry as selected, and
     * writes the JSON. The serialize step runs for an empty list too.
     */
    private fun saveGameOrders(orders: CopyOnWriteArrayList<GameOrder>) {
        if (orders.isEmpty()) {
            SharedPrefsHelper.open(AppContext.currentApplication(), "sp_config")
                .putString("sp_key_start_game_order", "")
        } else {
            val iterator = orders.iterator()
            var idx = 0
            while (iterator.hasNext()) {
                val order = iterator.next()
                if (idx == 0) {
                    order.select()
                } else {
                    order.deselect()
                }
                order.orderId = idx
                idx++
            }
        }
        // Serialization errors are printed and the previous stored value stays.
        try {
            val json = Api.gson().toJson(orders)
            SharedPrefsHelper.open(AppContext.currentApplication(), "sp_config")
                .putString("sp_key_start_game_order", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drops server games whose packageName matches a disabled import white game. With no disabled
     * games, the input list is returned as is.
     */
    fun filterNewServerGames(serverGames: List<AppNativeImportWhiteGame>): List<AppNativeImportWhiteGame> {
        if (serverGames.isEmpty()) {
            return mutableListOf()
        }
        val disables = AppRepository.getInstance(AppContext.currentApplication()).disabledImportWhiteGames
        if (disables.isNullOrEmpty()) {
            return serverGames
        }
        val result = mutableListOf<AppNativeImportWhiteGame>()
        val disableMap = mutableMapOf<String, AppNativeImportWhiteGame>()
        for (disable in disables) {
            disableMap[disable.packageName] = disable
        }
        for (serverGame in serverGames) {
            if (disableMap[serverGame.packageName] == null) {
                result.add(serverGame)
            }
        }
        return result
    }

    /**
     * Makes one GameOrder per server game in input order. Duplicates in the input are kept.
     */
    fun toGameOrders(serverGames: List<AppNativeImportWhiteGame>): MutableList<GameOrder> {
        val result = mutableListOf<GameOrder>()
        if (serverGames.isEmpty()) {
            return result
        }
        for (serverGame in serverGames) {
            val order = GameOrder(serverGame.packageName)
            result.add(order)
        }
        return result
    }

    /**
     * An empty key or a parse error yields an empty list.
     */
    fun loadGameOrders(): CopyOnWriteArrayList<GameOrder> {
        var res = CopyOnWriteArrayList<GameOrder>()
        try {
            val jsonOrder = SharedPrefsHelper.open(AppContext.currentApplication(), "sp_config")
                .getString("sp_key_start_game_order", "")
            if (!TextUtils.isEmpty(jsonOrder)) {
                val typeToken: TypeToken<CopyOnWriteArrayList<GameOrder>> = GameOrderListTypeToken()
                res = Api.gson().fromJson(jsonOrder, typeToken.type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return res
    }

    /**
     * Unlike removeRecommendApp, this parses the stored string without checking whether it is
     * empty first.
     */
    fun loadRemovedPackages(): HashSet<String> {
        var removes = hashSetOf<String>()
        val removedStr = SharedPrefsHelper.open(AppContext.currentApplication(), "sp_config")
                .getString("sp_key_start_game_remove_package", "")
        try {
            val typeToken: TypeToken<HashSet<String>> = RemovedPackagesTypeToken()
            removes = Api.gson().fromJson(removedStr, typeToken.type)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return removes
    }

    fun hasRecommendApps(): Boolean {
        return !recommendApps.isEmpty()
    }

    /**
     * Returns at once. The fetch and its change event happen later on the IO pool.
     */
    fun loadRecommendApps() {
        ThreadPool.io(Runnable {
            fetchRecommendApps()
        })
    }

    /**
     * Each call appends the fetched apps to recommendApps. Nothing here clears earlier results.
     */
    private fun fetchRecommendApps() {
        val application1 = AppContext.currentApplication()
        val loadRankAppsBean = GameContentRepository.loadRankApps(application1, "3", "0", "20")
        if (loadRankAppsBean.data != null) {
            val recommends = loadRankAppsBean.data as List<GaltenorAppInfo>?
            if (!recommends!!.isEmpty()) {
                for (exApp in recommends) {
                    // This display type is what removeRecommendApp and filterAppList use to
                    // recognize recommended apps.
                    exApp.virtual_DisPlay_Icon_Type = 17
                    recommendApps.add(exApp)
                }
            }
        }
        // Posted even when nothing was fetched, so listeners rebuild the list either way.
        RxBus.getInstance().post("game_sate_change")
    }

    class GameOrderListTypeToken : TypeToken<CopyOnWriteArrayList<GameOrder>>()
    class RemovedPackagesTypeToken : TypeToken<HashSet<String>>()
    class RemovedPackagesGsonType : TypeToken<HashSet<String>>()

    /**
     * Reports of the import A/B test (AbTestConfig.isImportAbTestEnabled). The A/B keys go with every
     * BI event as a public parameter, so the plain import event carries the branch.
     */
    object AbTestReporter {
        /**
         * An imported game finished installing (ImportInstallDelegate): the import event of the
         * launch page.
         */
        @JvmStatic
        fun reportImportInstalled(appInfo: GaltenorAppInfo?) {
            // A null app is silently not reported.
            if (appInfo == null) return
            BiUploadHelper.getInstance().reportAppImport(appInfo, "启动页", "", true, "", "")
        }
    }
}
