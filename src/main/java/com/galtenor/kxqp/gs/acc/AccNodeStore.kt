/*
 * Keeps per-package node data for acceleration. Fetched city lists and game nodes are cached in
 * memory only. Each package's chosen city and its disabled-acceleration state are persisted as
 * JSON in shared preferences and loaded lazily on first access. getCountry fills the city cache
 * and drops a stored choice the new list no longer offers. getSelectedCity then falls back from
 * the stored choice to the list default, or returns a no-connection node when acceleration is
 * disabled for the package. Several methods fall back to GameOrderRepo's current package when
 * given an empty name.
 */
package com.galtenor.kxqp.gs.acc

import android.text.TextUtils
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.google.gson.reflect.TypeToken
import com.zero.support.core.AppContext
import com.zero.support.core.api.ApiManager2
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * @Description : App开启加速使用的节点选区数据存储
 */
object AccNodeStore {
    /** Callers (Java and Kotlin) reach the object as X.instance. */
    @JvmField
    val instance = this

    // 所有应用的节点数据，key是包名
    private val allCountriesMap = ConcurrentHashMap<String, CityBeanList>()

    // 所有应用选择的节点。key是包名，value是选中的节点
    private val selectedCityBeanMap: ConcurrentHashMap<String, CityBean> by lazy {
        // Loaded from preferences on first access; a missing or unparsable value gives an empty
        // map instead of an error.
        loadSelectedCityMap()
    }

    /**
     * Packages with acceleration turned off, keyed by package name. isDisAccGame and the unset
     * checks look only at whether a key is present, not at the stored message.
     */
    val disAccGameMap: ConcurrentHashMap<String, PkgAccState> by lazy { loadDisAccGameMap() }

    // 所有应用的节点数据。key是包名，value是拉取到的节点数据
    private val gameNodeMap: ConcurrentHashMap<String, AccGameNode> = ConcurrentHashMap()

    /**
     * 获取节点列表，未缓存时拉取并缓存
     */
    fun getCountry(pkg: String): CityBeanList {
        // A cached list is returned as is and never refetched. Only a miss fetches, caches, and
        // then checks the stored selection against the new list.
        val result: CityBeanList = if (allCountriesMap[pkg] != null) {
            allCountriesMap[pkg]!!
        } else {
            val fetchedList = AccNodeRepository.fetchNodes(pkg)
            allCountriesMap[pkg] = fetchedList
            removeInvalidSelection(pkg)
            fetchedList
        }
        return result
    }

    /**
     * If the stored city for pkg is not in the freshly fetched list (by containsItem), the choice
     * is removed, and through removeSelectedCity the disabled state for that package is cleared
     * too.
     */
    private fun removeInvalidSelection(pkg: String) {
        if (TextUtils.isEmpty(pkg)) return
        val localCity = selectedCityBeanMap[pkg] ?: return
        val remoteCities = allCountriesMap[pkg] ?: return
        if (!remoteCities.containsItem(localCity)) {
            removeSelectedCity(pkg)
        }
    }

    fun getCachedCountry(pkg: String): CityBeanList? {
        return allCountriesMap[pkg]
    }

    /**
     * Always fetches and overwrites the cache entry, unlike getOrCreateGameNode, which reuses a
     * cached node.
     */
    fun createGameNode(gamePkg: String, country: String, isVip: String): AccGameNode {
        val gameNode = AccNodeRepository.fetchGpNode(gamePkg, country, isVip)
        gameNodeMap[gamePkg] = gameNode
        return gameNode
    }

    fun getDefaultGameNode(): AccGameNode {
        val gameNode = AccNodeRepository.fetchDefaultGpNode()
        // Cached under the empty key, which getFirstAvailableCity reads as its second fallback.
        gameNodeMap[""] = gameNode
        return gameNode
    }

    /**
     * 保存选区信息
     */
    fun putSelectedCity(pkg: String, item: CityBean) {
        // Writes through at once, reserializing the whole map on every selection.
        selectedCityBeanMap[pkg] = item
        saveSelectedCityMap()
    }


    /**
     * 获取选中的国家信息
     */
    fun getSelectedCity(pkg: String?): CityBean? {
        // A disabled package always gets the no-connection node, even if a city is stored.
        // Otherwise the order is the stored city, then the cached list's default, then null when
        // no list was fetched.
        return if (isDisAccGame(pkg)) {
            CityBean.buildNoConnectionNode(AppContext.application)
        } else {
            val selectedNode = selectedCityBeanMap[pkg] ?: allCountriesMap[pkg]?.getDefaultBean()
            selectedNode
        }
    }

    @JvmStatic
    fun getFirstAvailableCity(): CityBean? {
        // Scans cached lists in ConcurrentHashMap iteration order, which is not insertion order.
        // It returns the first VIP or common city depending on the user's current VIP status, and
        // skips lists whose matching side is empty.
        if (allCountriesMap.size > 0) {
            for (entry in allCountriesMap.entries) {
                val value = entry.value
                if (UserInfoHelper.getInstance().isVip(AppContext.application)) {
                    if (value.vipList.isNotEmpty()) {
                        return value.vipList[0]
                    }
                } else {
                    if (value.commonList.isNotEmpty()) {
                        return value.commonList[0]
                    }
                }
            }
        }

        // Second fallback is the first city of the default node's gpNodeList. Its id is rewritten
        // in place as region_type, so region "us" and type 1 give "us_1". If only package entries
        // are cached, this returns null.
        if (gameNodeMap.isNotEmpty()) {
            val defaultGameNode = gameNodeMap[""]
            defaultGameNode?.gpNodeList?.firstOrNull()?.country?.id =
                "${defaultGameNode?.gpNodeList?.firstOrNull()?.country?.region}_${defaultGameNode?.gpNodeList?.firstOrNull()?.country?.type}"
            return defaultGameNode?.gpNodeList?.firstOrNull()?.country
        }

        // The last resort is a new placeholder CityBean rather than null.
        return CityBean("", "")
    }

    /**
     * 保存选中的节点信息
     */
    fun selectCity(bean: CityBean, pkg: String) {
        // No-connection marks the package disabled with an empty message and drops its stored
        // city. Auto drops both the stored city and the disabled state. Any other bean is stored
        // and clears the disabled state.
        if (bean.isNoConnection || bean.isAutoConnection) {
            if (bean.isNoConnection) {
                setDisAccState(pkg, "")
                selectedCityBeanMap.remove(pkg)
                saveSelectedCityMap()
            } else if (bean.isAutoConnection) {
                removeSelectedCity(pkg)
            } else {
                removeDisAccGame(pkg)
            }
        } else {
            putSelectedCity(pkg, bean)
            removeDisAccGame(pkg)
        }
    }

    fun isCurrentPkgUnset(): Boolean {
        // The current package counts as unset only when it has neither a disabled state nor a
        // stored city.
        if (disAccGameMap.containsKey(GameOrderRepo.instance.selectPkg)) return false
        return selectedCityBeanMap[GameOrderRepo.instance.selectPkg]?.let { false } ?: true
    }

    fun isPkgUnset(pkg: String?): Boolean {
        // Same test as isCurrentPkgUnset for a given package, except that an empty name reports
        // false.
        if (StringUtils.isEmpty(pkg)) return false
        if (disAccGameMap.containsKey(pkg)) return false
        return selectedCityBeanMap[pkg]?.let { false } ?: true
    }

    fun isCurrentDisAccGame(): Boolean {
        return !StringUtils.isEmpty(GameOrderRepo.instance.selectPkg) &&
                disAccGameMap[GameOrderRepo.instance.selectPkg] != null
    }

    fun isDisAccGame(pkg: String?): Boolean {
        return !StringUtils.isEmpty(pkg) && disAccGameMap[pkg] != null
    }

    fun isDisAccEnabled(pkg: String?): Boolean {
        // True only when the package is disabled and its stored state reports isAccStateEmpty;
        // unknown or empty names give false.
        return if (StringUtils.isEmpty(pkg)) {
            false
        } else if (disAccGameMap[pkg] != null) {
            disAccGameMap[pkg]!!.isAccStateEmpty
        } else {
            false
        }
    }

    /**
     * 获取应用的节点数据，未缓存时按选中节点拉取
     */
    fun getOrCreateGameNode(pkg: String): AccGameNode {
        // A cached node is reused. On a miss the request uses the selected city's name_mark and
        // type, or empty strings when no city is selected, and the result is cached.
        val gameNode: AccGameNode = if (gameNodeMap[pkg] != null) {
            gameNodeMap[pkg]!!
        } else {
            val gp = getSelectedCity(pkg)?.name_mark ?: ""
            val vip = getSelectedCity(pkg)?.type?.toString() ?: ""
            val fetchedNode = AccNodeRepository.fetchGpNode(pkg, gp, vip)
            gameNodeMap[pkg] = fetchedNode
            fetchedNode
        }
        return gameNode
    }

    fun getNodeAddress(pkg: String?): String {
        // Reads the cache only: this stays empty until a game node for pkg has been fetched.
        return gameNodeMap[pkg]?.gameNode?.ipAndPort ?: ""
    }

    fun removeSelectedCity(pkg: String?) {
        // Empty names are ignored. Clearing the disabled state as well leaves the package unset.
        if (!TextUtils.isEmpty(pkg)) {
            selectedCityBeanMap.remove(pkg)
            persistSelectedCityMap()
            removeDisAccGame(pkg)
        }
    }

    fun setDisAccState(pkg: String?, state: String) {
        var packageName = pkg
        // If both pkg and the current package are empty, saveDisAccGame does nothing.
        if (StringUtils.isEmpty(packageName) && GameOrderRepo.instance.selectPkg != null) {
            packageName = GameOrderRepo.instance.selectPkg!!
        }
        saveDisAccGame(packageName, state)
    }

    fun removeDisAccGame(pkg: String?) {
        var packageName = pkg
        if (StringUtils.isEmpty(packageName) && GameOrderRepo.instance.selectPkg != null) {
            packageName = GameOrderRepo.instance.selectPkg!!
        }
        removeDisAccGameEntry(packageName)
    }

    private fun persistSelectedCityMap() {
        // Unlike saveSelectedCityMap, serialization errors are caught here and an empty JSON
        // string is not written.
        try {
            val jsonString = ApiManager2.gson.toJson(selectedCityBeanMap)
            if (!TextUtils.isEmpty(jsonString)) {
                SharedPrefsHelper.open(AppContext.application, "new_acc_game_node")
                    .putString3("select_acc_game_node", jsonString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveSelectedCityMap() {
        val rawString = ApiManager2.gson.toJson(selectedCityBeanMap)
        SharedPrefsHelper.open(AppContext.application, "new_acc_game_node").putString3(
            "select_acc_game_node",
            rawString
        )
    }

    private fun loadSelectedCityMap(): ConcurrentHashMap<String, CityBean> {
        var resultMap = ConcurrentHashMap<String, CityBean>()
        // Any read or parse failure is caught and an empty map is returned, so a bad stored value
        // looks the same as having no selections.
        try {
            val jsonString = SharedPrefsHelper.open(AppContext.application, "new_acc_game_node")
                .getString("select_acc_game_node", "")
            if (!StringUtils.isEmpty(jsonString)) {
                val type: Type =
                    object : TypeToken<ConcurrentHashMap<String, CityBean>>() {}.type
                val loadedMap: ConcurrentHashMap<String, CityBean> = ApiManager2.gson.fromJson(jsonString, type)
                resultMap = loadedMap
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultMap
    }

    private fun loadDisAccGameMap(): ConcurrentHashMap<String, PkgAccState> {
        var resultMap = ConcurrentHashMap<String, PkgAccState>()
        // Uses the same load scheme as loadSelectedCityMap for the disabled-state map, kept in the
        // same preferences file.
        try {
            val jsonString = SharedPrefsHelper.open(AppContext.application, "new_acc_game_node")
                .getString("", "")
            if (!StringUtils.isEmpty(jsonString)) {
                val type: Type =
                    object : TypeToken<ConcurrentHashMap<String, PkgAccState>>() {}.type
                resultMap = ApiManager2.gson.fromJson(jsonString, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultMap
    }

    private fun saveDisAccGame(gamePkg: String?, msg: String) {
        if (!StringUtils.isEmpty(gamePkg)) {
            // Memory is updated before the write. If the write fails, the entry lasts for this
            // process but is gone on the next load.
            disAccGameMap[gamePkg!!] = PkgAccState(gamePkg, msg)
            try {
                val jsonString = ApiManager2.gson.toJson(disAccGameMap)
                if (!StringUtils.isEmpty(jsonString)) {
                    SharedPrefsHelper.open(AppContext.application, "new_acc_game_node").putString3("", jsonString)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun removeDisAccGameEntry(gamePkg: String?) {
        if (!StringUtils.isEmpty(gamePkg)) {
            // Removes the entry in memory first, then rewrites the whole map, with the same error
            // handling as saveDisAccGame.
            disAccGameMap.remove(gamePkg)
            try {
                val jsonString = ApiManager2.gson.toJson(disAccGameMap)
                if (!StringUtils.isEmpty(jsonString)) {
                    SharedPrefsHelper.open(AppContext.application, "new_acc_game_node").putString3("", jsonString)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun containsCity(selectCity: CityBean?, countries: CityBeanList): Boolean {
        // Matches by id only, first against commonList and then vipList; a null selection is never
        // contained.
        if (selectCity == null) return false

        val commonRegins = countries.commonList
        commonRegins?.forEach {
            if (TextUtils.equals(selectCity.id, it.id)) {
                return true
            }
        }
        val vipReginsVip = countries.vipList
        vipReginsVip?.forEach {
            if (TextUtils.equals(selectCity.id, it.id)) {
                return true
            }
        }
        return false
    }
}
