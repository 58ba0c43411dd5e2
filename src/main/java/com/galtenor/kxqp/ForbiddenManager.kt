/*
 * Gates the app on a server-side forbidden state. start registers this object as an AppLog data
 * observer and a process lifecycle observer. checkIfNeeded runs on the IO dispatcher and either
 * reuses a still-valid cached Forbidden config or fetches a new one through VipService, which then
 * drives showForbiddenActivity. A fetch that fails or reports no block arms a
 * RetryOnNetAvailableHelper that calls checkIfNeeded again. All state lives in singleton fields
 * shared across coroutines, and anything needing application does nothing until start has run.
 */
package com.galtenor.kxqp

import android.app.Application
import android.content.Intent
import android.os.Process
import android.os.SystemClock
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.bytedance.applog.AppLog
import com.mibelor.androidtool.RetryOnNetAvailableHelper
import com.galtenor.kxqp.gs.game.GameType
import com.galtenor.kxqp.gs.main.MainActivity
import com.galtenor.kxqp.ui.ForbiddenActivity
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import network.ServiceFactory
import observer.SimpleDataObserver
import service.VipService

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic
import kotlin.system.exitProcess

/**
 * 全局禁用 app
 */
object ForbiddenManager : SimpleDataObserver(), LifecycleEventObserver {
    /**
     * Set once by start; every Intent below is built from it, and each path that needs it does
     * nothing while it is null.
     */
    private var application: Application? = null
    private var forbiddenConfig: Forbidden? = null
    private var cachedKey: String? = null
    /**
     * Lets only one check run at a time; a call that arrives mid-check does nothing, and the
     * finally block clears it even after an early return@launch.
     */
    private val checking = AtomicBoolean(false)
    private var enabled = true
    private var initialized = false
    /**
     * The elapsedRealtime, in milliseconds, when ForbiddenActivity was first shown for the current
     * config, or 0 if it has not been shown yet; the remaining time is counted from it.
     */
    private var lastShowTime: Long = 0L

    @JvmStatic
    fun checkIfNeeded() {
        // No check runs while cachedKey is null or empty.
        val ck = cachedKey ?: return
        if (ck.isEmpty()) return

        GlobalScope.launch(Dispatchers.IO) {
            if (checking.compareAndSet(false, true)) {
                try {
                    // 检查缓存的禁用状态是否有效
                    val ttl = forbiddenConfig?.ttl ?: 0L
                    if (ttl > 0) {
                        // Remaining milliseconds of the cached config: with ttl 60, first shown at
                        // 10000 and now 40000, 60000 - 40000 + 10000 = 30000, so the cached block
                        // is shown again; before any display only the sign of ttl matters.
                        val realTime = if(lastShowTime > 0) ttl * 1000 - SystemClock.elapsedRealtime() + lastShowTime else ttl
                        if(realTime > 0) {
                            showForbiddenActivity()
                            return@launch
                        }
                    }
                    // 清理之前的缓存
                    lastShowTime = 0
                    forbiddenConfig = null

                    // 重新获取最新的禁用状态
                    try {
                        val vipService =
                            ServiceFactory.create(
                                VipService::class.java
                            )
                        run {
                            val fb = vipService.checkForbidden().toSingle().blockingGet()
                            // Code 1 carries a Forbidden config; any other code, or an exception
                            // below, leaves the app unblocked and waits for the network to retry.
                            if (fb.code() == 1) {
                                val response = fb.data() as Forbidden?
                                forbiddenConfig = response
                                forbiddenConfig?.let {
                                    updateForbidden(it)
                                }
                                showForbiddenActivity()
                                stopRetryListening()
                                return@launch
                            } else {
                                application?.let {
                                    startRetryListening(it)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("ForbiddenManager", "checkIfNeeded: $e")
                        application?.let {
                            startRetryListening(it)
                        }
                    }
                } finally {
                    checking.set(false)
                }
            }
        }
    }

    @JvmStatic
    fun start(app: Application) {
        // Repeat calls are ignored, so the observers are registered only once.
        if(!initialized) {
            application = app
            AppLog.addDataObserver(this)
            initialized = true
            // Lifecycle observers must be added on the main thread, hence the switch to
            // Dispatchers.Main.
            GlobalScope.launch(Dispatchers.Main) {
                ProcessLifecycleOwner.get()
                    .lifecycle
                    .addObserver(this@ForbiddenManager)
            }
        }
    }

    /**
     * 关闭所有页面并结束进程
     */
    @JvmStatic
    fun restartApp() {
        // Acts only when the native isForbiddenActive reports true.
        if(isForbiddenActive()) {
            GlobalScope.launch(Dispatchers.IO) {
                application?.apply {
                    // The pauses give MainActivity's start request time to go out before the
                    // process kills itself; if application is null, the process is killed without
                    // a relaunch.
                    delay(100L)
                    Intent(this, MainActivity::class.java).apply {
                        addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                        putExtra(
                            "key_finish_activity",
                            true
                        )
                        startActivity(this)
                    }
                    delay(150L)
                }
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }
        }
    }

    private var retryHelper: RetryOnNetAvailableHelper? = null

    suspend fun startRetryListening(context: Application) {
        if(retryHelper == null) {
            // Created once and then reused; its callback reruns checkIfNeeded when the network
            // comes back.
            retryHelper = RetryOnNetAvailableHelper(context) { checkIfNeeded() }
        }
        retryHelper?.startListening()
    }

    fun showForbiddenActivity() {
        // Nothing is shown while enabled is true.
        if(enabled) return
        val app = application ?: return
        val forbidden = forbiddenConfig ?: return
        // ttl is in seconds and targetTime is the remaining milliseconds: ttl 30 gives 30000 on
        // the first display and 18000 twelve seconds later.
        var targetTime = forbidden.ttl * 1000

        if (lastShowTime > 0) {
            targetTime = targetTime - SystemClock.elapsedRealtime() + lastShowTime
        }
        // A countdown that has run out shows nothing; the first display stamps lastShowTime.
        if (targetTime <= 0) {
            return
        } else if (lastShowTime <= 0) {
            lastShowTime = SystemClock.elapsedRealtime()
        }

        val intent = Intent(app, ForbiddenActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (`package` == null) {
                `package` = app.packageName
            }
            // ForbiddenActivity receives the remaining milliseconds, not the original ttl.
            putExtra("ttl", targetTime)
            putExtra("tips", forbidden.tips)
        }
        app.startActivity(intent)
    }

    suspend fun stopRetryListening() {
        retryHelper?.stopListening()
    }

    /**
     * Gson type token for deserializing a GameType.
     */
    class GameTypeToken : TypeToken<GameType>()

    /**
     * The external functions are implemented in native code through JNI; updateForbidden receives
     * each newly fetched config.
     */
    external fun updateForbidden(forbidden: Forbidden)

    external fun isForbiddenActive(): Boolean

    external override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event)

    external override fun onIdLoaded(
        appId: String,
        clientId: String,
        requestId: String
    )

    external override fun onRemoteIdGet(
        success: Boolean,
        from: String?,
        appId: String,
        oldAppId: String,
        clientId: String,
        requestId: String,
        userUniqueID: String
    )

    /**
     * Server response for a forbidden state; ttl is in seconds and tips is the text passed to
     * ForbiddenActivity.
     */
    data class Forbidden(
        @SerializedName("ttl")
        val ttl: Long = 0,
        @SerializedName("tips")
        val tips: String?,
        @SerializedName("flag")
        val flag: Int? = null,
    )
}
