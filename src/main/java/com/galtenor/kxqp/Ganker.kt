/*
 * Runs a repeating device report against two server endpoints and schedules each next round from
 * the server's time to live (ttl). startWithChannel starts the flow once a stored uqid exists.
 * Until then it registers a preferences listener that hands changes to native code. startReport
 * first asks the timestamp endpoint whether a report is due, then posts the report and waits for
 * the returned ttl before calling itself again. When no ttl arrives, RetryOnActiveHelper re-enters
 * startWithChannel later. State lives in the singleton fields, and the pending flag lets only one
 * loop run at a time.
 */
package com.galtenor.kxqp

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.bytedance.applog.IDataObserver
import com.mibelor.androidtool.RetryOnActiveHelper
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.gs.util.CryptoUtil
import com.galtenor.kxqp.gs.util.HttpUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tracking.Tracker

/**
 * The IDataObserver callbacks at the end are all native, so none of their behaviour is visible
 * here.
 */
object Ganker : IDataObserver {

    /**
     * Only read here: while true, startWithChannel returns at once and no loop starts.
     */
    @Volatile
    private var disabled = false
    /**
     * True from the moment a loop passes the guard until it schedules or abandons its next round.
     */
    @Volatile
    private var pending = false
    private var application: Application? = null
    private var channel: String? = null
    /**
     * Zero until checkNeedReport parses a response, and after that startReport skips the check and
     * always reports.
     */
    private var serverTimestamp = 0L
    private var lastCheckMillis = 0L
    /**
     * Already in milliseconds, and used as the ttl when the check answers that no report is needed
     * now.
     */
    private var expireTime: Long? = null
    @SuppressLint("StaticFieldLeak")
    private var retryHelper: RetryOnActiveHelper? = null
    /**
     * Kept so that repeated startWithChannel calls register the same listener instance rather than
     * a new one each time.
     */
    private var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    private const val ENDPOINT_URL =
        "https://api.vendor.example/apiservice/user/device/info"
    private const val ENDPOINT_TIMESTAMP_URL =
        "https://api.vendor.example/apiservice/user/device/ctl"
    /**
     * Decryption key for both the timestamp and the report responses.
     */
    private const val PROVISION_KEY = "REPLACE_WITH_RESPONSE_KEY"

    @JvmStatic
    external fun F(application: Application)

    /**
     * 启动上报流程：
     * 尚未拿到服务器时间戳时先查询是否需要上报，需要则上报并取得 ttl，否则沿用已保存的 ttl；
     * 取不到 ttl 时交给 RetryOnActiveHelper 重试，否则在 ttl（不大于 0 时为 30 分钟）后再次发起。
     */
    @JvmStatic
    private fun startReport(
        context: Context,
        did: String?,
        uqid: String?
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            // Checking and setting pending together under the object lock means a concurrent call
            // sees true and drops its coroutine.
            synchronized(this@Ganker) {
                if (pending) {
                    return@launch
                }
                pending = true
            }
            // The check runs only before the first successful parse, and a failed check counts as
            // needing a report.
            val needReport = if (serverTimestamp == 0L) {
                checkNeedReport(context, did, uqid)
            } else true
            val ttl = if (needReport) {
                fetchTtl(context, did, uqid)
            } else {
                expireTime
            }
            // A null ttl (a failed report, or a skipped report with no saved expiry) hands
            // retrying to the helper and releases the guard.
            if (ttl == null) {
                startRetryOnActive(context)
                pending = false
                return@launch
            } else {
                // A usable ttl means the active-retry helper is no longer needed, so it is
                // stopped.
                resumeRetryAfterTtl()
            }
            withContext(Dispatchers.IO) {
                // For example, a ttl of 600000 waits 10 minutes, while 0 or a negative value waits
                // 1800000 ms (30 minutes).
                val delayMs = if (ttl <= 0) 30 * 60 * 1000L else ttl
                delay(delayMs)
                // The guard must be cleared before the recursive call, or that call would return
                // at the guard.
                pending = false
                startReport(context, did, uqid)
            }
        }
    }

    private suspend fun startRetryOnActive(context: Context) {
        if (retryHelper == null) {
            // Created once, and its callback restarts through startWithChannel with the last
            // stored channel.
            retryHelper = RetryOnActiveHelper(context) {
                startWithChannel(channel)
            }
        }
        retryHelper?.start()
    }

    fun startWithChannel(channel: String?) {
        // A blank channel or the disabled flag ends the call before anything is stored.
        if (channel.isNullOrBlank() || disabled) {
            return
        }
        this.channel = channel
        val app = application ?: return
        val prefs = app.getSharedPreferences("hello", Context.MODE_PRIVATE)
        // Without a stored uqid the report cannot start, so the native s handler is left to react
        // to later preference writes.
        if (!prefs.contains("statistics_uqid")) {
            val listener = prefsListener ?: SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
                s(prefs, app, channel, sp, key)
            }.also { prefsListener = it }
            prefs.registerOnSharedPreferenceChangeListener(listener)
        } else {
            val uqid = prefs.getString("statistics_uqid", "")
            // The channel is passed in the did position of startReport.
            startReport(app, channel, uqid)
        }
    }

    private suspend fun resumeRetryAfterTtl() {
        retryHelper?.stop()
    }

    @JvmStatic
    external fun s(
        prefs: SharedPreferences,
        app: Application,
        channel: String,
        changed: SharedPreferences,
        key: String?
    )

    external fun B(context: Context, did: String?, uqid: String?, cer: Boolean): String

    /**
     * 上报设备信息，返回服务器下发的 ttl（毫秒）
     */
    private suspend fun fetchTtl(
        context: Context,
        did: String?,
        uqid: String?
    ): Long? = withContext(Dispatchers.IO) {
        val event = TrackParams.create()
        event.put("te-situation", "请求发起")
        event.put("te-action", "report")
        Tracker.sendEvent("te_event", event)

        // The last argument is true here and false for the timestamp request; B builds the request
        // body from it.
        val body = B(context, did, uqid, true)
        val resp = HttpUtil.post(
            ENDPOINT_URL,
            body,
            15_000,
            15_000,
            z(context)
        )
        // No response gives no ttl, which sends startReport to the retry path.
        if (resp == null) {
            return@withContext null
        }
        val content = resp.body
        if (content != null && content.length > 0) {
            return@withContext try {
                val decrypted = CryptoUtil.decrypt(content, PROVISION_KEY, "utf-8")
                val json = JSONObject(decrypted)
                // The server's ttl is in seconds; a missing field yields 0, so the caller falls
                // back to 30 minutes.
                val ttlSeconds = json.optLong("ttl")
                val succTrack = TrackParams.create()
                succTrack.put("te-situation", "请求成功")
                succTrack.put("te-action", "report")
                succTrack.put("te-rep", ttlSeconds.toString())
                Tracker.sendEvent("te_event", succTrack)
                ttlSeconds * 1000
            } catch (e: Exception) {
                StringBuilder().append("report: ").append(e)
                null
            }
        }
        // Reached only when the body is null or empty.
        null
    }

    /**
     * 检查服务器是否需要上报
     * @return true 需要上报，false 不需要
     */
    private suspend fun checkNeedReport(
        context: Context,
        did: String?,
        uqid: String?
    ): Boolean = withContext(Dispatchers.IO) {
        val event = TrackParams.create()
        event.put("te-situation", "请求发起")
        event.put("te-action", "timestamp")
        Tracker.sendEvent("te_event", event)

        val body = B(context, did, uqid, false)
        val resp = HttpUtil.post(
            ENDPOINT_TIMESTAMP_URL,
            body,
            15_000,
            15_000,
            z(context)
        )
        // With no response, or later an empty or unparsable body, the check answers true so the
        // report still goes out.
        if (resp == null) {
            return@withContext true
        }
        val content = resp.body
        if (content != null && content.length > 0) {
            try {
                val decrypted = CryptoUtil.decrypt(content, PROVISION_KEY, "utf-8")
                val json = JSONObject(decrypted)
                serverTimestamp = json.optLong("timestamp")
                // For example, a ttl of 900 is stored as 900000 ms.
                val ttlMs = json.optLong("ttl") * 1000
                expireTime = ttlMs
                lastCheckMillis = SystemClock.elapsedRealtime()
                val succTrack = TrackParams.create()
                succTrack.put("te-situation", "请求成功")
                succTrack.put("te-action", "timestamp")
                succTrack.put("te-rep", json.toString())
                Tracker.sendEvent("te_event", succTrack)
                return@withContext try {
                    // A report is due now only when "now" equals 1; any other value or a missing
                    // field makes startReport reuse expireTime.
                    json.optInt("now") == 1
                } catch (e: Exception) {
                    StringBuilder().append("checkNeedReport: ").append(e)
                    true
                }
            } catch (e: Exception) {
                StringBuilder().append("checkNeedReport: ").append(e)
            }
        }

        true
    }

    external fun z(context: Context): String

    external fun E(context: Context): Long

    external fun v(value: String): String

    external fun D(input: String): String

    external fun A(): String

    external fun x(
        pkgName: String,
        timestamp: Long,
        did: String,
        uqid: String,
        rid: String,
        manufacturer: String,
        model: String,
        apiLevel: Int
    ): ByteArray

    @SuppressLint("GetInstance")
    external fun w(source: String, key: String): String

    external fun y(
        pkgName: String,
        timestamp: Long,
        did: String,
        uqid: String,
        rid: String,
        manufacturer: String,
        model: String,
        apiLevel: Int
    ): String

    external fun C(
        pkgName: String,
        sign: String,
        timestamp: Long,
        did: String,
        uqid: String,
        rid: String,
        manufacturer: String,
        model: String,
        apiLevel: Int,
        key: String
    ): String

    /**
     * These IDataObserver callbacks are implemented in native code.
     */
    override external fun onIdLoaded(did: String, iid: String, ssid: String)

    override external fun onRemoteConfigGet(changed: Boolean, config: JSONObject?)

    override external fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject)

    override external fun onRemoteIdGet(
        changed: Boolean,
        oldDid: String?,
        newDid: String,
        oldIid: String,
        newIid: String,
        oldSsid: String,
        newSsid: String
    )

    override external fun onAbVidsChange(vids: String, extVids: String)
}
