/*
 * Keeps one notice per community id in memory and fetches it on a background coroutine when it is
 * missing or expired. It signals observers through a Unit LiveData so they re-read the cache with
 * getNotice. queryNotice checks, in order, the feature switch, a positive id, cache freshness and
 * a per-key loading flag before it launches the request. A successful response without data stores
 * an id-0 placeholder, which getNotice reports as null. Separately, shared preferences record the
 * last notice id shown for each community.
 */
package com.galtenor.kxqp.gs.ui.abtestap.viewModel

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.LiveData
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import api.ApiClient
import device.DeviceChecker
import java.util.concurrent.ConcurrentHashMap

/**
 * @Desc: 游戏公告 或 活动关联的公告
 */
object GameNoticeViewModel {


    /**
     * Placeholder stored when the server answers with code 1 but no data, so the community is
     * marked as answered; its id of 0 makes getNotice hide it.
     */
    private val DEFAULT_NOTICE = Notice(0, "", 0, 0)
    private val NOTICE_CACHE = ConcurrentHashMap<String, Notice>()
    /**
     * In-flight marker per community key; set before the coroutine starts and cleared after the
     * response, so repeated calls during a request return early.
     */
    private val LOADING_FLAGS = ConcurrentHashMap<String, Boolean>()
    /**
     * Carries no value, only a change signal; receivers read the actual notice from the cache.
     */
    private val NOTICE_LIVE_DATA = ZmLiveData<Unit>()


    /**获取缓存的数据*/
    @JvmStatic
    fun getNotice(communityId: Int): Notice? {
        // A missing entry and a cached placeholder both give null, e.g. "42" mapped to Notice(id =
        // 0) returns null.
        return NOTICE_CACHE[communityId.toString()]
            ?.let { if (it.id == 0) null else it }
    }

    @JvmStatic
    fun queryNotice(context: Context, communityId: Int) {
        if (!DeviceChecker.isGameNoticeEnabled()) {
            return
        }
        Log.e("GameNoticeViewModel", "queryNotice: " + communityId)
        if (communityId <= 0) {
            return
        }
        val key = communityId.toString()
        val notice: Notice? = NOTICE_CACHE[key]
        // A fresh cached notice still posts the signal, so an observer registered after the first
        // load gets notified without a network call.
        if (null != notice && !notice.isExpired()) {
            NOTICE_LIVE_DATA.postValue(Unit)
            return
        }
        if (LOADING_FLAGS[key] == true) {
            return
        }
        LOADING_FLAGS[key] = true
        GlobalScope.launch(Dispatchers.IO) {
            val response = ApiClient.queryGameNotice(context, communityId)
            if (response.code == 1) {
                // Only code 1 updates the cache; any other response leaves a previous, possibly
                // expired, entry in place.
                NOTICE_CACHE[key] = response.data ?: DEFAULT_NOTICE
                NOTICE_LIVE_DATA.postValue(Unit)
            } else {
                "queryNotice: $response"
            }
            // Cleared whatever the response code, so a later call can retry after a failure.
            LOADING_FLAGS[key] = false
        }
    }

    /**Observable的Livedata 用于观察是否有数据更新*/
    @JvmStatic
    fun getNoticeObservable(): LiveData<Unit> {
        return NOTICE_LIVE_DATA
    }

    /**
     * The stored default is 0, so with nothing saved a noticeId of 0 counts as shown and any other
     * id counts as unseen.
     */
    fun isNoticeShown(context: Context, communityId: Int, noticeId: Int): Boolean {
        val sharedPreferences =
            context.getSharedPreferences("SP_ARTICLE_NOTICE", Context.MODE_PRIVATE)
        val value = sharedPreferences.getInt(communityId.toString(), 0)
        return value == noticeId
    }

    fun saveNoticeId(context: Context, communityId: Int, noticeId: Int) {
        val sharedPreferences =
            context.getSharedPreferences("SP_ARTICLE_NOTICE", Context.MODE_PRIVATE)
        sharedPreferences.edit().putInt(communityId.toString(), noticeId).apply()
    }

    data class Notice(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("title") val name: String = "",
        @SerializedName("videoWidth") val videoWidth: Int = 0,
        @SerializedName("videoHeight") val videoHeight: Int = 0,
        // 毫秒
        private val countdown: Long = 3600_000L,
        private val startTime: Long = SystemClock.elapsedRealtime(),
    ) {

        /**
         * Uses the monotonic clock, so device time changes have no effect; e.g. startTime 10_000
         * and now 3_610_000 give 3_600_000, which reaches the default countdown and counts as
         * expired.
         */
        fun isExpired(): Boolean {
            return SystemClock.elapsedRealtime() - startTime >= countdown
        }
    }

}
