/*
 * Reports recommendation tracking events to the URLs held in a YKYRecommendInfo: type 0 is an
 * impression, 1 a click, 2 a download start and 3 a finished download. reportTracking picks the
 * URL and a timestamp parameter name. sendTrackingRequest then appends the current time and the
 * app id as query parameters and sends a GET with a shared OkHttp client. pendingDownloadIds links
 * the last two event types: an id added by a download-start report or by addPendingDownload lets
 * one finished-download report go through. attachYkyInfo copies recommendation info from the
 * repository's imported white-game entry onto an app info that has none.
 */
package com.galtenor.kxqp.gs.helper

import android.content.Context
import android.os.Looper
import android.util.Log
import com.galtenor.kxqp.bitmap.model.YKYRecommendInfo
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import okhttp3.ConnectionPool
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Collections
import java.util.concurrent.TimeUnit

object YkyTrackingHelper {

    private const val TAG = "YKYUserCallBackHelper"

    // App ids whose download start was reported; a finished download is only reported for these
    private val pendingDownloadIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())

    /**
     * The pool allows one idle connection per CPU core but evicts each after 1 ms, so connections
     * are effectively not reused between reports; connect, write and read each time out after 15
     * seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(Runtime.getRuntime().availableProcessors(), 1, TimeUnit.MILLISECONDS))
        .build()

    fun reportTracking(ykyInfo: YKYRecommendInfo, type: Int) {
        // Nothing is sent if trackingUrl is null or appId is empty. A type outside 0–3, or a
        // matching type whose URL is empty, leaves timeKey empty, so no request is made.
        if (ykyInfo.trackingUrl != null && !StringUtils.isEmpty(ykyInfo.appId)) {
            var timeKey = ""
            var trackUrl = ""
            ykyInfo.trackingUrl!!.run {
                when {
                    type == 0 && !StringUtils.isEmpty(impressionUrl) -> {
                        timeKey = "impression_time"
                        trackUrl = impressionUrl
                    }

                    type == 1 && !StringUtils.isEmpty(clickUrl) -> {
                        timeKey = "click_time"
                        trackUrl = clickUrl
                    }

                    type == 2 && !StringUtils.isEmpty(downloadUrl) -> {
                        timeKey = "download_time"
                        trackUrl = downloadUrl
                        pendingDownloadIds.add(ykyInfo.appId)
                    }

                    type == 3 && !StringUtils.isEmpty(downloadedUrl) -> {
                        // remove returns true only for an id that is pending, so a second finished
                        // report for the same id without a new start is logged and dropped.
                        if (pendingDownloadIds.remove(ykyInfo.appId)) {
                            timeKey = "downloaded_time"
                            trackUrl = downloadedUrl
                        } else {
                            LogUtil2.e(TAG, "yky_recommend_app,type =DOWNLOADED,but not start download ")
                        }
                    }
                }
            }
            if (!StringUtils.isEmpty(timeKey) && !StringUtils.isEmpty(trackUrl)) {
                // Off the main thread the request runs on the caller's thread; on the main thread
                // it is moved to ThreadPool.io because execute() blocks.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    sendTrackingRequest(trackUrl, timeKey, ykyInfo.appId)
                } else {
                    ThreadPool.io {
                        sendTrackingRequest(trackUrl, timeKey, ykyInfo.appId)
                    }
                }
            }
        }
    }

    private fun sendTrackingRequest(trackUrl: String, timeKey: String, appId: String) {
        try {
            // An unparsable URL gives null and returns without a request. For example, with
            // timeKey click_time and appId 42, a URL whose query is a=1 becomes
            // a=1&click_time=<current ms>&game_id=42.
            val httpUrl = HttpUrl.parse(trackUrl)?.newBuilder()
                ?.let {
                    it.addQueryParameter(timeKey, System.currentTimeMillis().toString())
                        .addQueryParameter("game_id", appId)
                    it
                }?.build() ?: return

            val request = Request.Builder()
                .url(httpUrl)
                .build()
            // The response is closed at once without checking its status, so any HTTP response is
            // logged as sent; network and URL errors are caught below and only logged.
            client.newCall(request).execute().close()
            LogUtil2.d(TAG, "yky_recommend_app,timeKey=${timeKey},appid=${appId}")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.d(TAG, "${TAG}/ex: $ex")
        }
    }

    fun attachYkyInfo(context: Context, info: GaltenorAppInfo) {
        // Existing info is never overwritten; otherwise the entry is looked up by package name
        // through AppRepository.
        if (info.ykyRecommendInfo != null) {
            return
        }
        val whiteApp = AppRepository.getInstance(context).getImportWhiteGame(info.appPackageName)
        if (whiteApp?.ykyRecommendInfo != null) {
            info.ykyRecommendInfo = whiteApp.ykyRecommendInfo
            Log.d(TAG, "add ykyInfo to GaltenorAppInfo,info = $info")
        }
    }

    /**
     * Marks an id as started without sending a download-start report, so a later type 3 report for
     * it is accepted.
     */
    fun addPendingDownload(appid: String) {
        pendingDownloadIds.add(appid)
    }
}
