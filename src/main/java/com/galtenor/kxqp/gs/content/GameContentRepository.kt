/*
 * Fetches game store content from the server and turns it into list models for the store screens.
 * loadRankApps, loadInstalledApps and loadAppList each make a ServerApi call through ApiManager2,
 * read its result and fill a ResponseData. On failure that ResponseData holds an empty list or a
 * code of -1 and an error message. JSON string replies are parsed by parseContentList (sections
 * holding apps) or parseStoreApps (a flat app list). Typed AppInfo lists go through
 * toGaltenorApps, and fillAppNames merges locally stored app data into the models. Calls using the
 * timeout extension block the calling thread for up to 15 seconds.
 */
package com.galtenor.kxqp.gs.content

import android.content.Context
import android.text.TextUtils
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.bitmap.model.AppInfo
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository
import com.galtenor.kxqp.community.helper.CommunityHelper
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap.AppModel
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap.CategoryModel
import com.galtenor.kxqp.gs.newappstore.repository.NewStoreAppListRepository
import com.galtenor.kxqp.gs.newappstore.repository.NewStoreRepository
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.ListUtil
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zero.support.core.api.ApiManager2
import com.zero.support.core.observable.Observable
import com.zero.support.core.observable.Observer
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object GameContentRepository {

    private const val TAG = "GameContentRepository"
    private const val categoryApps = "CATEGORY_APPS"
    /**
     * Matched against appType in loadAppList to pick the hot-tag endpoint over every other branch.
     */
    private const val newHotTipType = "newhottip";

    /**
     * Loads one page of a ranking and converts it through RankingRepository. A failed reply, a
     * null body, an empty list or no reply within 15 s all end in an empty list with
     * network_error_msg.
     */
    fun loadRankApps(
        context: Context,
        rankId: String, page: String, pageSize: String
    ): ResponseData<List<GaltenorAppInfo>> {
        var responseData = ResponseData<List<GaltenorAppInfo>>()
        try {
            val request = ApiManager2.create(ServerApi::class.java)
                .getRankList(rankId, page, pageSize);
            // The timeout extension only waits. If no value arrived within 15000 ms, value is null
            // and the empty-list path below is taken.
            val response = request.timeout(15 * 1000L).value

            val rankList = if (response != null && response.isSuccess()) {
                val data = response.data()
                data?.list
            } else {
                null
            }
            if (rankList == null || ListUtil.isEmpty(rankList)) {
                responseData.data = ArrayList()
                responseData.msg = context.getString(R.string.network_error_msg)
                return responseData
            }
            // Replaces the whole object, so only what toResponseData sets (plus the message below)
            // is returned.
            responseData = RankingRepository.toResponseData(context, rankList)
            if (responseData.data == null) {
                val str: String = context.getString(R.string.network_error_msg)
                // The message string is used as a format with the server message as argument.
                // Extra arguments are ignored by String.format if the string has no placeholder.
                responseData.msg = String.format(str, response?.message())
            }
        } catch (e: Exception) {
            // On any exception the caller gets whatever responseData held at that point, for
            // example the fresh default object.
            e.printStackTrace()
        }
        return responseData
    }

    /**
     * Sends the value from GSUtil.getAppPackagesJson with the page and parses the JSON reply into
     * section models. Success sets code 0. A successful reply with null data leaves code, msg and
     * data at their defaults.
     */
    fun loadInstalledApps(
        mContext: Context,
        page: String
    ): com.galtenor.kxqp.gs.appstore.model.ResponseData<List<CategoryModel>> {
        val sb = GSUtil.getAppPackagesJson(mContext)
        val responseData = com.galtenor.kxqp.gs.appstore.model.ResponseData<List<CategoryModel>>()
        try {
            val response =
                ApiManager2.create(ServerApi::class.java).getDiscoveryList(page, sb).future.value
            if (response != null && response.isSuccess()) {
                val data = response.data()
                if (data != null) {
                    val list: MutableList<CategoryModel> = java.util.ArrayList<CategoryModel>()
                    parseContentList(mContext, data, list)
                    responseData.data = list
                    responseData.code = 0
                }
            } else {
                responseData.code = -1
                responseData.msg = SwipeResourceUtil.getString(mContext, "server_busy")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return responseData
    }

    /**
     * Chooses one of three endpoints. If appType equals "newhottip", the hot-tag list is used even
     * when compilationId is 5. Otherwise compilationId 5 selects the shop category games. Anything
     * else uses the discovery list keyed by appType. Every resulting model gets the horizontal
     * layout id derived from layoutStyle.
     */
    fun loadAppList(
        mContext: Context,
        page: String, pageSize: String, categoryId:String?, appType:String?, layoutStyle:String, compilationId:Int
    ): com.galtenor.kxqp.gs.appstore.model.ResponseData<List<AppModel>> {

        val appList = com.galtenor.kxqp.gs.appstore.model.ResponseData<List<AppModel>>()

        val layoutId = StoreLayoutMap.getHorizontalLayoutId(layoutStyle)

        try {
            if (appType == newHotTipType) {//热门二级列表
                val response =
                    ApiManager2.create(ServerApi::class.java)
                        .getHotTagListMore(page, pageSize, categoryId).future.value

                // Here a null body counts as a failure and yields code -1. The discovery branch
                // below only checks success.
                if (response == null || !response.isSuccess() || response.data() == null) {
                    appList.code = -1
                    appList.msg = SwipeResourceUtil.getString(mContext, "server_busy")
                } else {
                    val list = response.data().list
                    val sb = ArrayList<AppModel>()
                    if (!ListUtil.isEmpty(list)) {
                        sb.addAll(toGaltenorApps(mContext, list, layoutId))
                    }
                    appList.data = sb
                }
            } else if (compilationId == 5) {//app/游戏合集列表（合集id=5）
                // Only this branch waits with a 15 s bound. A late reply leaves value null, which
                // is reported as server_busy.
                val response =
                    ApiManager2.create(ServerApi::class.java)
                        .getShopCategoryGames(page, pageSize, categoryId).timeout(15 * 1000L)
                        .value
                if (response == null || !response.isSuccess() || response.data() == null) {
                    appList.code = -1
                    appList.msg = SwipeResourceUtil.getString(mContext, "server_busy")
                } else {
                    val list = response.data().list
                    val sb = ArrayList<AppModel>()
                    if (!ListUtil.isEmpty(list)) {
                        sb.addAll(toGaltenorApps(mContext, list, layoutId))
                    }
                    appList.data = sb
                }
            } else {
                // An empty or null appType returns the untouched default object, with no code and
                // no message set.
                if (StringUtils.isEmpty(appType)) {
                    return appList
                }

                val response =
                    ApiManager2.create(ServerApi::class.java)
                        .getDiscoveryListMore(page, pageSize, appType).future.value

                if (response == null || !response.isSuccess()) {
                    appList.code = -1
                    appList.msg = SwipeResourceUtil.getString(mContext, "server_busy")
                } else {
                    // The discovery endpoint returns raw JSON text, which parseStoreApps reads
                    // instead of a typed list.
                    val req = response.data()

                    val sb = ArrayList<AppModel>()
                    parseStoreApps(req, sb, layoutId)

                    // Local app data is merged only when at least one model was parsed.
                    if (!ListUtil.isEmpty(sb)) {
                        fillAppNames(mContext, sb)
                    }

                    appList.data = sb
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return appList
    }

    /**
     * 解析应用列表
     */
    fun parseStoreApps(res: String, arrayList: java.util.ArrayList<AppModel>, pStyle:Int) {
        // Appends one AppModel per entry of the "list" array, in order, each with style pStyle.
        // Missing keys take the JSONObject opt defaults: empty string, 0, or NaN for star. A
        // JSONException stops the loop but keeps the models already appended.
        try {
            val jsonObject = JSONObject(res)
            val listArr = jsonObject.optJSONArray("list")
            LogUtil2.debug(TAG, " parseRightMore  listArr   $listArr");
            if (listArr == null || listArr.length() == 0) {
                return
            }
            val size = listArr.length()

            for (j in 0 until size) {
                val data = listArr.getJSONObject(j)
                val appInfo = AppModel()
                appInfo.desc = data.optString("desc")
                appInfo.icon = data.optString("icon")
                appInfo.id = data.optString("id")
                appInfo.name = data.optString("name")
                appInfo.pkg = data.optString("pkg")
                appInfo.datafinder_game_id = data.optString("datafinder_game_id")
                appInfo.version_updatetime = data.optString("version_updatetime")
                appInfo.appVer = data.optInt("apk_update_version")
                appInfo.apkfrom = data.optInt("apkfrom")
                appInfo.isSubscribe = data.optInt("isSubscribe")
                appInfo.star = data.optDouble("star")
                appInfo.download = data.optString("download")
                appInfo.size = data.optLong("size")
                appInfo.type = data.optInt("type")
                appInfo.compilationId = data.optInt("compilationId")
                appInfo.jumplink = data.optString("jumplink")
                appInfo.has_third_domin = data.optInt("has_third_domin")
                appInfo.buttonText = data.optString("buttonText")
                appInfo.buttonStatus = data.optInt("buttonStatus")
                appInfo.gameTag = data.optString("gpClassifyName")
                try {
                    appInfo.playable = data.optInt("playable")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                appInfo.style = pStyle
                arrayList.add(appInfo)
            }
        } catch (e:JSONException) {
            LogUtil2.debug(TAG, "getStoreAppList/Exception: " + e.message)
        }
    }

    /**
     * Converts the typed list through NewStoreAppListRepository, then wraps each result with
     * AppModel.fromAppInfo and stamps the given style. A null or empty conversion returns an empty
     * list, never null.
     */
    fun toGaltenorApps(context:Context, list: List<AppInfo>, style:Int): ArrayList<AppModel> {
        val infoList = ArrayList<AppModel>()
        val convertAppInfoList = NewStoreAppListRepository.convertAppInfoList(context, list)
        if (convertAppInfoList != null && convertAppInfoList.data != null && !ListUtil.isEmpty(convertAppInfoList.data)) {
            for (appInfo in convertAppInfoList.data) {
                val appModel = AppModel.fromAppInfo(appInfo)
                appModel.style = style
                infoList.add(appModel)
            }
        }
        return infoList
    }

    /**
     * First pass: for every entry in AppRepository's appMap whose extra has a non-empty apkname,
     * it writes that name into the map's own object, so the repository's entries are changed.
     * Second pass: each model whose pkg is a key in that map is updated from it. Models with an
     * empty or unknown pkg stay as parsed.
     */
    fun fillAppNames(context:Context, list:List<AppModel>) {
        val appsMap =
            AppRepository.getInstance(context).appMap
        for ((key, value) in appsMap) {
            val appExtraFromMemory = AppRepository.getInstance(context)
                .getAppExtra(key)
            if (appExtraFromMemory != null && !TextUtils.isEmpty(appExtraFromMemory.apkname)) {
                value.appName = appExtraFromMemory.apkname
            }
        }
        if (!ListUtil.isEmpty(list)) {
            for (app in list) {
                if (!TextUtils.isEmpty(app.pkg) && appsMap[app.pkg] != null) {
                    val galtenorAppInfo = appsMap[app.pkg]
                    if (galtenorAppInfo != null) {
                        app.updateFromAppInfo(galtenorAppInfo)
                    }
                }
            }
        }
    }

    /**
     * 解析content数据
     */
    fun parseContentList(context: Context, req: String, dataList: MutableList<CategoryModel>) {
        // Builds one CategoryModel per entry of "list". A section whose nested list is missing or
        // empty is skipped before handleCategory and before being added. For example, sections [A
        // with 2 apps, B with none] give dataList = [A]. Any exception ends parsing and keeps the
        // sections added so far.
        try {
            val json = JSONObject(req)
            val gson = Gson()
            val listArr = json.optJSONArray("list")
            if (listArr == null || listArr.length() == 0) {
                return
            }
            val size = listArr.length()

            for (i in 0 until size) {
                val data = listArr.getJSONObject(i)
                val dataModel = CategoryModel()
                dataModel.id = data.optString("id")
                dataModel.styleType = data.optString("type")
                dataModel.ver = data.optString("ver")
                // The section gets its layout from getLayoutId, while its apps use
                // getHorizontalLayoutId of the same type string.
                dataModel.style = StoreLayoutMap.getLayoutId(dataModel.styleType)
                dataModel.title = data.optString("title")
                dataModel.categoryId = data.optString("idtype")
                dataModel.appList = java.util.ArrayList()
                val appList = data.optJSONArray("list")
                if (appList == null || appList.length() == 0) {
                    LogUtil2.debug(TAG, "==> list null")
                    continue
                }
                for (j in 0 until appList.length()) {
                    val app = appList.getJSONObject(j)
                    val appModel = AppModel()
                    appModel.desc = app.optString("desc")
                    appModel.icon = app.optString("icon")
                    appModel.id = app.optString("id")
                    appModel.name = app.optString("name")
                    appModel.pkg = app.optString("pkg")
                    appModel.jumplink = app.optString("jumplink")
                    appModel.bannerTypeId = app.optInt("type")
                    appModel.compilationId = app.optInt("compilationId")
                    // Each app inherits its section's ver rather than reading its own.
                    appModel.ver = dataModel.ver
                    appModel.datafinder_game_id = app.optString("datafinder_game_id")
                    appModel.business_type = app.optInt("isOpLy")
                    appModel.game_tag = app.optString("gpClassifyName")
                    appModel.version_updatetime = app.optString("version_updatetime")
                    appModel.appVer = app.optInt("apk_update_version")
                    appModel.playable = app.optInt("playable")
                    appModel.style = StoreLayoutMap.getHorizontalLayoutId(dataModel.styleType)

                    // In app_grid the app details are nested under "app_bean". Without that
                    // object, galtenorAppInfo stays unset.
                    if (dataModel.styleType == "app_grid") {
                        val appObj = app.optJSONObject("app_bean")
                        if (appObj != null) {
                            val appInfo = gson.fromJson<AppInfo>(appObj.toString(), object : TypeToken<AppInfo>(){}.type)
                            if (appInfo != null) {
                                appModel.mGaltenorAppInfo = NewStoreRepository.getGaltenorAppInfo(context, appInfo)
                            }
                        }
                    }

                    // For these two types the whole app object is deserialized as AppInfo. Unlike
                    // app_grid, the result goes to getGaltenorAppInfo without a null check.
                    if (dataModel.styleType == "app_grid_new" ||
                        dataModel.styleType == "video_list") {
                        val appInfo = gson.fromJson<AppInfo>(app.toString(), object : TypeToken<AppInfo>(){}.type)
                        appModel.mGaltenorAppInfo = NewStoreRepository.getGaltenorAppInfo(context, appInfo)
                    }

                    dataModel.appList.add(appModel)
                }

                // Runs after all apps are attached, so it sees the section's complete list.
                CommunityHelper.handleCategory(context, dataModel)

                dataList.add(dataModel)
            }
        } catch (e:Exception) {
            LogUtil2.debug(TAG, "GameContentRepository  " + e.message)
            e.printStackTrace()
        }
    }
}

/**
 * Waits at most [millis] ms for the call's result and returns the observable; its value stays null
 * when nothing came in time. The call itself is not cancelled.
 */
private fun <T> Observable<T>.timeout(millis: Long): Observable<T> {
    // One count is enough: the first delivery to the observer releases the wait.
    val latch = CountDownLatch(1)
    val observer = Observer<T> { latch.countDown() }
    observe(observer)
    try {
        // The boolean result is ignored, so a timeout and a delivered value both continue the same
        // way. The caller tells them apart only by whether value is null.
        latch.await(millis, TimeUnit.MILLISECONDS)
    } catch (e: InterruptedException) {
        // Restores the interrupt flag so code above can still see the interruption. The method
        // then returns immediately, possibly with no value.
        Thread.currentThread().interrupt()
    } finally {
        // Runs on every exit path, so the observer never stays attached after this method returns.
        removeObserver(observer)
    }
    // Returns the same observable rather than a copy, so callers read the result through its
    // value.
    return this
}
