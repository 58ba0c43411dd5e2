/*
 * Keeps an account token and a device token for the app and registers itself with AppLog, whose
 * observer callbacks are native. createDeviceToken and createAccountToken first check the Token
 * returned by c(), or an all-null Token when it is null. They call VipService only when the stored
 * id differs or its token is empty, pass a non-empty result to native code, and report the outcome
 * as a te_event. initToken accepts each new non-empty string once and hands it to native calls on
 * an IO coroutine.
 */
package com.galtenor.kxqp

import android.app.Application
import android.os.ConditionVariable
import android.util.Log

import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.mibelor.tracker.TrackParams
import com.google.gson.annotations.SerializedName

import analytics.EventTracker
import api.VipService
import network.ServiceFactory

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 处理账号token
 */
object GankerManager : IDataObserver {

    val accountInFlight = AtomicBoolean(false)
    val deviceInFlight = AtomicBoolean(false)

    /**
     * The last string accepted by initToken, kept so repeated calls with the same value can be
     * dropped.
     */
    var token: String? = null

    /**
     * Set only by install, so reading it before install throws.
     */
    lateinit var app: Application

    val tokenReady = ConditionVariable()

    /**
     * With every field null, both refresh checks return true for any id, so a missing stored Token
     * always leads to a request.
     */
    val emptyToken = Token(null, null, null, null)

    var initialized = false

    @JvmStatic
    fun install(app: Application) {
        // A second install returns here, so the observer is not added twice.
        if (GankerManager.initialized) {
            return
        }
        GankerManager.app = app
        AppLog.addDataObserver(GankerManager)
        GankerManager.initialized = true
    }

    external fun l(did: String)

    external fun m(rid: String)

    @JvmStatic
    external fun e(rid: String, token: String?)

    external fun f(did: String, token: String?)

    @JvmStatic
    external fun a(manager: GankerManager, token: String)

    external override fun onIdLoaded(did: String, rid: String, ssid: String)

    external override fun onRemoteConfigGet(success: Boolean, config: JSONObject?)

    external override fun onRemoteAbConfigGet(success: Boolean, config: JSONObject)

    external override fun onRemoteIdGet(success: Boolean, did: String?, rid: String, ssid: String, udid: String, clientUdid: String, openudid: String)

    external override fun onAbVidsChange(vids: String, extra: String)

    @JvmStatic
    external fun c(): Token?

    @JvmStatic
    external fun b(): String?

    external fun h()

    external fun j()

    fun createDeviceToken(did: String) {
        // Example: a stored did of d1 with a non-empty deviceToken and a did argument of d1
        // returns here, while a did argument of d2 goes on to request a new token.
        if (!(c() ?: emptyToken).needsDidRefresh(did)) {
            return
        }
        try {
            val call = ServiceFactory.create(VipService::class.java).createDeviceToken().request()
            // execute() is synchronous, so this method blocks the calling thread until the server
            // answers or fails.
            val response = call.execute()
            val token = response.data()?.getToken()
            // A null response body and a null or empty token are both reported as failure, using
            // the response message as the reason, with type 1 for the device token.
            if (token.isNullOrEmpty()) {
                reportCreateFailure(response.message(), 1)
            } else {
                // 保存在native
                GankerManager.f(did, token)
                reportCreateSuccess(1)
            }
        } catch (e: Exception) {
            // Exceptions are logged and reported instead of thrown, so the caller does not see
            // them.
            Log.e("GankerManager", "createDeviceToken: $e")
            reportCreateFailure(e.message, 1)
        }
    }

    fun createAccountToken(rid: String) {
        // Same flow as createDeviceToken, but keyed by rid and reported with type 0.
        if (!(c() ?: emptyToken).needsRidRefresh(rid)) {
            return
        }
        try {
            val call = ServiceFactory.create(VipService::class.java).createAccountToken().request()
            val response = call.execute()
            val token = response.data()?.getToken()
            if (token.isNullOrEmpty()) {
                reportCreateFailure(response.message(), 0)
            } else {
                // 保存在native
                GankerManager.e(rid, token)
                reportCreateSuccess(0)
            }
        } catch (e: Exception) {
            Log.e("GankerManager", "createAccountToken: $e")
            reportCreateFailure(e.message, 0)
        }
    }

    /**
     * 上报token创建成功
     */
    fun reportCreateSuccess(type: Int) {
        // Dispatchers.Unconfined runs the body in the caller's thread until its first suspension,
        // so the tracking may finish before launch returns.
        GlobalScope.launch(Dispatchers.Unconfined) {
            val map = TrackParams.create()
            map.put("te-situation", "create_token")
            map.put("te-result", "success")
            map.put("te-token", c())
            map.put("te-did", b())
            // Type 0 maps to the account label, and any other value maps to the device label.
            map.put("te-type", if (type == 0) "账号" else "设备")
            EventTracker.track("te_event", map)
        }
    }

    /**
     * 上报token创建失败
     */
    fun reportCreateFailure(reason: String?, type: Int) {
        GlobalScope.launch(Dispatchers.Unconfined) {
            val map = TrackParams.create()
            map.put("te-situation", "create_token")
            map.put("te-result", "failure")
            map.put("te-token", c())
            map.put("te-did", b())
            map.put("te-reason", reason)
            // 是账号token的失败还是设备的失败
            map.put("te-type", if (type == 0) "账号" else "设备")
            EventTracker.track("te_event", map)
        }
    }

    @JvmStatic
    external fun d(manager: GankerManager)

    @JvmStatic
    external fun g()

    external fun r()

    @JvmStatic
    external fun n(timeoutMs: Long): String

    @JvmStatic
    external fun o(): String?

    fun initToken(token: String) {
        // Empty strings and repeats of the last accepted value return early, so the native calls
        // run once per distinct token.
        if (token.isEmpty()) return
        if (GankerManager.token == token) return
        GankerManager.token = token
        // The token field is updated before this launch, so a second call with the same value
        // returns early even while d and a are still running in order on the IO thread.
        GlobalScope.launch(Dispatchers.IO) {
            GankerManager.d(GankerManager)
            GankerManager.a(GankerManager, token)
        }
    }

    /**
     * set,get,equals
     */
    class Token(
        @field:SerializedName("token")
        private var token: String?, var deviceToken: String?, var rid: String?, var did: String?
    ) {


        // 优先返回账号token，为空时退回设备token
        fun fetchToken(): String {
            // Example: a token of "" with a deviceToken of x returns x, and when both are null the
            // result is "".
            val value = if (token.isNullOrEmpty())
                deviceToken else token

            val finalToken = value ?: ""

            return finalToken
        }

        fun setToken(token: String?) {
            this.token = token
        }

        fun getToken() = token

        fun needsRidRefresh(rid: String): Boolean {
            // The argument cannot be null, so a null stored rid always forces a refresh.
            return this.rid != rid || this.token.isNullOrEmpty()
        }

        fun needsDidRefresh(did: String): Boolean {
            // Same rule as needsRidRefresh, applied to did and deviceToken.
            return this.did != did || deviceToken.isNullOrEmpty()
        }

        /**
         * Compares all four fields, which are the same ones hashCode combines with multiplier 31
         * and 0 for null, so equal Tokens have equal hashes.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Token) return false

            if (token != other.token) return false
            if (deviceToken != other.deviceToken) return false
            if (rid != other.rid) return false
            if (did != other.did) return false

            return true
        }

        override fun hashCode(): Int {
            var result = token?.hashCode() ?: 0
            result = 31 * result + (deviceToken?.hashCode() ?: 0)
            result = 31 * result + (rid?.hashCode() ?: 0)
            result = 31 * result + (did?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Token(token=$token, deviceToken=$deviceToken, rid=$rid, did=$did)"
        }

    }

}
