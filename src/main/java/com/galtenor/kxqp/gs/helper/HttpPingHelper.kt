/*
 * Checks whether a URL answers by sending an HTTP HEAD request on an IO pool thread and waiting up
 * to a timeout for its status code and elapsed time. pingWithLoading can also show a countdown
 * loading dialog while the ping runs. It posts the dialog's scheduling to the main handler under a
 * per-call token, blocks in pingUrl, then removes that token's messages and posts cleanup that
 * dismisses the shared dialog once no other call is using it. The show runnable needs the main
 * looper to run while this call waits, so the dialog can only appear when the caller is off the
 * main thread. The report methods upload analytics events for the start and end of a switch.
 */
package com.galtenor.kxqp.gs.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.bytedancebi.bean.BiEventStartSwitchNode
import com.galtenor.kxqp.gs.dialog.LoadingController
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.util.PopupHelper
import com.zero.support.core.app.ActivityHolder
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlin.math.max

object HttpPingHelper {

    /**
     * All dialog work and the activeLoadings counter are touched only through runnables posted
     * here, so they run on the main thread without locking.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    // Main thread only: loading calls whose dialog show has run and that have not yet ended.
    private var activeLoadings = 0

    /**
     * Shared by every concurrent pingWithLoading call. showLoadingDialog creates it lazily, and
     * dismissLoadingDialog clears it.
     */
    @JvmStatic
    var loadingDialog: LoadingController? = null
        private set

    /**
     * 开始一次Http测试，需要传入超时时间和显示loading等待弹窗的时间
     *
     * @param url 测试的链接
     * @param timeout 超时时间，单位毫秒
     * @param showLoadingAfter 开始测试后，需要经过多久才显示loading弹窗
     */
    fun pingWithLoading(url: String, timeout: Int, showLoadingAfter: Long, popupInfo: PopupHelper.PopupInfo?): PingResult? {
        LogUtil2.d("HttpTestHelper", "test: showLoadingAfter=$showLoadingAfter")
        // Only the current activity can host the dialog. A null, destroyed or finishing activity
        // falls through to a plain ping with no UI.
        val activity = ActivityHolder.getCurrentActivity()
        LogUtil2.d("HttpTestHelper", "test: activity=${activity},activity isDestroyed=${activity?.isDestroyed},is finishing=${activity?.isFinishing}")
        /*无Activity可用直接开始测试*/
        if (activity == null || activity.isDestroyed || activity.isFinishing) {
            return pingUrl(url, timeout)
        }
        // This is the end of the countdown on the elapsedRealtime clock. For example, a timeout of
        // 5000 started at 100000 gives 105000.
        val expectedEndTime = SystemClock.elapsedRealtime() + timeout
        // A fresh object tags every message this call posts. removeCallbacksAndMessages(token)
        // then drops only this call's pending show and tick, and leaves other calls' runnables
        // alone.
        val token = Any()
        // Written and read only on the main thread. It tells the cleanup whether this call's show
        // ran and so incremented activeLoadings.
        var started = false
        // An uptime of now means the show runs as soon as the main looper reaches it. If the ping
        // ends first, the show is removed and never runs.
        mainHandler.postAtTime(Runnable {
            started = true
            activeLoadings++
            showLoadingDialog(activity, showLoadingAfter, expectedEndTime, popupInfo, token)
        }, token, SystemClock.uptimeMillis())
        // Blocks the calling thread for up to timeout milliseconds.
        val pingResult = pingUrl(url, timeout)
        // Drops this call's pending show and repeating tick before dismissing. The shared dialog
        // is dismissed only when no other call is still showing it.
        mainHandler.removeCallbacksAndMessages(token)
        // Posted instead of run here, so the counter and dialog change only on the main thread.
        mainHandler.post {
            if (started) activeLoadings--
            if (activeLoadings <= 0) {
                // Clamped to zero so a stray extra decrement cannot leave the counter negative.
                activeLoadings = 0
                dismissLoadingDialog()
            }
        }
        return pingResult
    }

    /**
     * The tick first runs after delayInMillis. It then reposts itself every 1000 ms under the same
     * token until the token is removed or loadingDialog becomes null.
     */
    private fun showLoadingDialog(activity: Activity, delayInMillis: Long, expectedEndTime: Long, popupInfo: PopupHelper.PopupInfo?, token: Any) {
        if (loadingDialog == null) {
            loadingDialog = LoadingController(activity)
        }
        var runnable = object : Runnable {
            override fun run() {
                // Whole seconds are left after integer division. For example, 105000 minus 102400
                // is 2600, which gives 2, and a negative value is shown as 0.
                val leftTime = ((expectedEndTime - SystemClock.elapsedRealtime()) / 1000).toInt()
                Log.d("HttpTestHelper", "run: leftTime=${leftTime}")
                loadingDialog?.let {
                    // The show event is uploaded only when popupInfo was given, and only on ticks
                    // where the dialog reports it is not showing.
                    if (popupInfo != null && !it.isShowing) {
                        val bi = BiEventDialogShow().apply {
                            this.current_page = popupInfo.currentPage
                            this.dialog_name = popupInfo.dialogName
                        }
                        BiUploadHelper.getInstance().upload(bi)
                    }
                }
                loadingDialog?.showToast(String.format("正在探测，剩余%d秒", max(leftTime, 0)))
                // After dismissLoadingDialog nulls the dialog, the loop stops rescheduling even if
                // its token is still queued.
                if (loadingDialog != null) {
                    mainHandler.postAtTime(this, token, SystemClock.uptimeMillis() + 1000)
                }
            }
        }
        mainHandler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delayInMillis)
    }

    /**
     * Dropping the reference makes the next show build a new controller on the activity that is
     * current then.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.onSuccess()
        loadingDialog = null
    }

    /**
     * 开始一次Http测试，需要传入超时时间
     *
     * @param url 测试的链接
     * @param timeout 超时时间，单位毫秒
     */
    fun pingUrl(url: String, timeout: Int): PingResult? {
        // Returns null on timeout or any failure. Otherwise it returns doPing's result, which may
        // carry code -1.
        LogUtil2.d("HttpTestHelper", "test: urlstr=$url,timeout=$timeout")
        // Wrapping doPing in a FutureTask lets this thread wait with a bound and cancel the work.
        val mPostTestService = FutureTask<PingResult?> {
            return@FutureTask doPing(url, timeout)
        }
        ThreadPool.io(mPostTestService)
        val result = try {
            // Throws TimeoutException if no result arrives within timeout ms. Time spent queued on
            // the pool counts too, and so do interruption and execution errors.
            mPostTestService[timeout.toLong(), TimeUnit.MILLISECONDS]
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("HttpTestHelper", String.format("ErrorPingTask/url(%s),ex(%s)", url, e.message))
            // cancel(true) interrupts the worker if it is still running, and stops it from
            // starting if it is still queued.
            mPostTestService.cancel(true)
            null
        }
        return result
    }

    /**
     * Never throws. If any exception occurs, code stays -1 and time stays 0. The measured time
     * spans only the responseCode call, which includes connecting.
     */
    private fun doPing(url: String, timeout: Int): PingResult {
        var connection: HttpURLConnection? = null
        var code = -1
        var duringTime = 0

        try {
            connection = URL(url).openConnection() as HttpURLConnection
            // HEAD fetches no body. Disabling caches and closing the connection make each ping
            // reach the server on a fresh connection.
            connection.requestMethod = "HEAD"
            connection.useCaches = false
            connection.setRequestProperty("Cache-Control", "no-cache")
            connection.setRequestProperty("Connection", "close")
            // The connect and read limits each equal timeout, so their sum can exceed it.
            // pingUrl's outer wait caps the total.
            connection.connectTimeout = timeout
            connection.readTimeout = timeout
            val start = SystemClock.elapsedRealtime()
            code = connection.responseCode
            duringTime = (SystemClock.elapsedRealtime() - start).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("HttpTestHelper", String.format("ErrorPing/url(%s),ex(%s)", url, e.message))
        } finally {
            connection?.disconnect()
        }

        Log.d("HttpTestHelper", String.format("EndPing/url(%s),code(%s),duringTime(%s)", url, code, duringTime))

        return PingResult(code, duringTime)
    }

    /**
     * The start event always gets the node URL, the page and fixed process, situation and function
     * labels. The game fields are added only when pkgName is non-empty.
     */
    fun reportSwitchStart(url: String, pkgName: String, current_page: String) {
        val node=  BiEventStartSwitchNode()
        node.set__items("node",url)
        node.current_page = current_page
        node.process_of_node = "OP默认进程"
        node.current_situation = "发起切换"
        node.node_function = "下载"
        if (!TextUtils.isEmpty(pkgName)) {
            node.set__items("game",pkgName)
            node.game_packagename = pkgName
        }
        BiUploadHelper.getInstance().upload(node)
    }

    /**
     * A null pingResult comes from a pingUrl timeout or failure. It is recorded as a failure with
     * the timeout reason and maxWaitTime as duration. Otherwise only code 200 counts as success,
     * and any other code, such as 404 or -1 from a failed doPing, becomes the failure reason.
     */
    fun reportSwitchEnd(url: String, pkgName: String, current_page: String, pingResult: PingResult?, maxWaitTime: Int) {
        val node=  BiEventStartSwitchNode()
        node.set__items("node",url)
        node.current_page = current_page
        node.process_of_node = "OP默认进程"
        node.current_situation = "结束切换"
        node.node_function = "下载"
        if (pingResult == null) {
            node.is_succeed = "失败"
            node.switch_failure_reason = "超时"
            node.switch_duration = maxWaitTime
        } else {
            node.is_succeed = if (pingResult.code == 200) "成功" else "失败"
            if (pingResult.code != 200) node.switch_failure_reason = "${pingResult.code}"
            node.switch_duration = pingResult.time
        }
        if (!TextUtils.isEmpty(pkgName)) {
            node.set__items("game",pkgName)
            node.game_packagename = pkgName
        }
        BiUploadHelper.getInstance().upload(node)
    }

    /**
     * Value holder whose equality and hash cover both fields. For example, (200, 35) hashes to
     * 31*200+35 = 6235.
     */
    class PingResult(val code: Int, val time: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PingResult) return false

            if (code != other.code) return false
            if (time != other.time) return false

            return true
        }

        override fun hashCode(): Int {
            var result = code
            result = 31 * result + time
            return result
        }

        override fun toString(): String {
            return "TestResult(code=$code, time=$time)"
        }


    }
}
