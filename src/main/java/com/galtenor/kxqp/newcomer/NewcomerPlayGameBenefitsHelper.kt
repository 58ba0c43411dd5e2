/*
 * Runs a newcomer play-time reward task for one activity and drives a floating entrance view from
 * it. observeUqidCreated reads a creation timestamp from SharedPreferences, either at once or
 * after the key is first written, and onUqidCreated then registers this singleton as a lifecycle
 * observer when the user qualifies. Each ON_RESUME starts a guarded fetch on IO. The result
 * updates shared counters, shows or releases the entrance, reports auto-granted prizes, and on
 * failure arms a retry for when the network returns. Public getters expose this shared state to
 * the entrance UI, and claimRewardsFromActivity performs a manual claim that updates the same
 * state.
 */
package com.galtenor.kxqp.newcomer

import api.PayConstants
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.text.Html
import androidx.activity.ComponentActivity
import androidx.annotation.WorkerThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.applog.AppLog
import com.mibelor.androidtool.RetryOnNetAvailableHelper
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.bean.UserAboutInfo
import com.galtenor.kxqp.gs.util.TimeFormatter
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.util.ServerConfig
import com.galtenor.kxqp.newcomer.entity.PlayGamesPrize
import com.galtenor.kxqp.newcomer.entity.PlayGamesTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import bus.AppEventBus
import floating.VersionUtils
import vip.VipStatus
import events.UserEvents
import com.galtenor.kxqp.util.LogUtil
import state.DisplayState

/**
 * 新手玩游戏福利助手
 *
 * 职责：
 * 1. 管理浮动入口生命周期（显示/隐藏/释放）
 * 2. 网络请求获取任务数据
 * 3. 自动发放奖励
 * 4. 手动领取奖励
 */
object NewcomerPlayGameBenefitsHelper : LifecycleEventObserver {

    //region 悬浮窗管理器
    private var floatingManager: VersionUtils? = null

    //region Activity 引用
    private var activityRef: WeakReference<ComponentActivity>? = null
    /**
     * Set by onUqidCreated and sent as a decimal string with every task fetch; stays 0 until a
     * timestamp has been read.
     */
    private var uqidCreateTime: Long = 0
    //endregion

    //region 任务状态信息
    private var playGamesTask: PlayGamesTask? = null
    /**
     * Seconds of SystemClock.elapsedRealtime at the last fetch whose countdown was positive;
     * countdownMillis multiplies it back to milliseconds.
     */
    private var lastFetchTime: Long = 0
    /**
     * Despite the name, this holds minutes: updatePrizeState stores the last prize's required
     * minutes here.
     */
    private var totalPrizeCount = 0
    /**
     * Minutes already played toward the last prize (its required minutes minus its remaining
     * minutes), compared against totalPrizeCount.
     */
    private var claimedPrizeCount = 0
    /**
     * True when any fetched prize has status 1; a manual claim clears it.
     */
    private var rewardReady = false
    /**
     * First positive remaining-minutes value found in prize list order, or 0 when none is
     * positive.
     */
    private var remainingMinutes = 0
    //endregion

    //region 请求状态
    private var fetching = false  //标记数据是否正在刷新中
    //endregion

    //region 网络重试
    @SuppressLint("StaticFieldLeak")
    private var retryHelper: RetryOnNetAvailableHelper? = null
    //endregion

    //region 对外只读属性
    val isRewardReady get() = rewardReady

    @JvmStatic
    val countdownMillis: Long
        get() {
            // Example: a countdown of 120 s fetched at elapsed 1000 s, read at elapsed 1,030,000
            // ms, gives passed 30,000 and left 90,000 ms. The value is clamped at 0, and with no
            // task the result is 0.
            val duration = (playGamesTask?.getCountdownSeconds() ?: 0) * 1000
            val now = SystemClock.elapsedRealtime()
            val passed = now - lastFetchTime * 1000
            val left = Math.max(0, duration - passed)
            return left
        }

    /**
     * 获取按钮显示文字
     */
    @JvmStatic
    fun getButtonText(): String {
        // A ready reward wins over the remaining-minutes text, even when minutes are still left.
        return if (rewardReady) {
            "领取奖励"
        } else {
            "再玩${remainingMinutes}分钟"
        }
    }

    @JvmStatic
    fun getFirstPrize(): PlayGamesPrize? {
        val prizes = playGamesTask?.getPrizes() ?: return null
        // A first prize is reported only when there are at least three prizes; with fewer, the
        // other two getters cover the list.
        if (prizes.isEmpty() || prizes.size < 3) return null
        return prizes[0]
    }

    @JvmStatic
    fun getSecondPrize(): PlayGamesPrize? {
        // Mapping by list size: 1 prize gives [0], 2 give [1], and 3 or more give [2].
        val prizes = playGamesTask?.getPrizes() ?: return null
        if (prizes.isEmpty()) return null
        if (prizes.size <= 1) return prizes[0]
        if (prizes.size < 3) return prizes[1]
        return prizes[2]
    }

    @JvmStatic
    fun getThirdPrize(): PlayGamesPrize? {
        // Mapping by list size: 2 prizes give [0], 3 or more give [1], and 0 or 1 prize gives
        // null.
        val prizes = playGamesTask?.getPrizes()
        if (prizes != null) {
            if (prizes.isEmpty()) {
                return null
            }
            if (prizes.size > 1) {
                if (prizes.size < 3) {
                    return prizes[0]
                }
                return prizes[1]
            }
        }
        return null
    }

    /**
     * 获取进度百分比
     */
    @JvmStatic
    fun getProgressPercent(): Int {
        if (totalPrizeCount <= 0) return 0
        // Example: total 90 and claimed 45 give 50; a non-positive total gives 0 to avoid dividing
        // by zero.
        return (claimedPrizeCount.toFloat() / totalPrizeCount * 100).toInt()
    }

    /**
     * 获取提示文案
     */
    @JvmStatic
    fun getRewardHintText(context: Context): CharSequence? {
        // Remaining minutes take precedence over the completed text. The resource is a format
        // string filled with the minute count and then parsed as HTML. With no minutes left and no
        // ready reward, the result is null.
        val hint = if (remainingMinutes > 0) {
            Html.fromHtml(
                String.format(
                    context.getString(R.string.play_more_minutes_to_receiver),
                    remainingMinutes
                )
            )
        } else if (rewardReady) {
            "任务完成啦~"
        } else null
        return hint
    }
    //endregion

    //region 核心生命周期方法

    /**
     * 监听 UQID 创建（在 IO 线程读取 SharedPreferences）
     */
    @JvmStatic
    fun observeUqidCreated(owner: ComponentActivity) {
        // The coroutine is not tied to the owner's lifecycle; the work moves to IO because reading
        // SharedPreferences and isRecentUser's network call block.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                val prefName = "hello"
                val key = "statistics_uqid_create_timestamp"
                val prefs =
                    owner.application.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                // The timestamp has not been written yet, so the code waits for the first write of
                // that key instead of using a default.
                if (!prefs.contains(key)) {
                    // 键不存在，注册一次性监听器
                    prefsListener?.let { prefs.unregisterOnSharedPreferenceChangeListener(it) }
                    prefsListener = null
                    if (prefsListener == null) {
                        // The listener is kept in a field so it stays reachable while registered.
                        // Any earlier listener is unregistered and replaced, so it keeps the owner
                        // and prefs from the latest call that found the key missing.
                        prefsListener =
                            SharedPreferences.OnSharedPreferenceChangeListener { _, k ->
                                if (k == key) {
                                    // 取消监听
                                    prefs.unregisterOnSharedPreferenceChangeListener(
                                        prefsListener
                                    )

                                    // The change callback is delivered on the main thread, so
                                    // onUqidCreated, which makes a blocking time request, is moved
                                    // back to IO.
                                    GlobalScope.launch(Dispatchers.IO) {
                                        // 读取 UQID 创建时间
                                        val uqidTime = prefs.getLong(key, 0)
                                        onUqidCreated(owner, uqidTime)
                                    }
                                }
                            }
                    }
                    // Registration happens after the previous listener was removed, so at most one
                    // listener from this object is registered at a time.
                    prefs.registerOnSharedPreferenceChangeListener(prefsListener)
                } else {
                    // 键已存在，直接读取
                    val uqidTime = prefs.getLong(key, 0)
                    // When the key already exists, the stored value is used directly without
                    // registering any listener.
                    onUqidCreated(owner, uqidTime)
                }
            }
        }
    }

    // SharedPreferences 监听器引用
    private var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * 释放浮窗
     */
    private fun releaseFloating() {
        // Dropping the manager makes the next showFloatingEntrance create a new one, and makes
        // showEntranceView do nothing until then.
        floatingManager?.dismiss()
        floatingManager = null
    }
    //endregion

    //region 生命周期监听

    /**
     * 注册生命周期监听（协程写法，自动切换到主线程）
     */
    private suspend fun addLifecycleObserver(lifecycle: Lifecycle?) {
        // Lifecycle observers must be added on the main thread. Adding one while the activity is
        // already resumed replays events up to ON_RESUME, which triggers the first fetch.
        withContext(Dispatchers.Main) {
            lifecycle?.addObserver(this@NewcomerPlayGameBenefitsHelper)
        }
    }

    /**
     * 解除生命周期监听（协程写法，自动切换到主线程）
     */
    private suspend fun removeLifecycleObserver(lifecycle: Lifecycle?) {
        withContext(Dispatchers.Main) {
            lifecycle?.removeObserver(this@NewcomerPlayGameBenefitsHelper)
        }
    }
    //endregion

    /**
     * Lifecycle 事件回调
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Each return to the foreground fetches again, so progress and the countdown are
            // refreshed from the server rather than tracked locally.
            Lifecycle.Event.ON_RESUME -> {
                // ON_RESUME 事件：Activity 恢复到前台时触发，重新拉取任务数据
                activityRef?.get()?.let { startFetchCoroutine(it) }
            }

            // Releasing the entrance here keeps the manager from holding views of a destroyed
            // activity.
            Lifecycle.Event.ON_DESTROY -> {
                // Activity 销毁时清理资源
                releaseFloating()
            }

            else -> {
                // ON_CREATE, ON_START, ON_PAUSE, ON_STOP 等事件
            }
        }
    }

    /**
     * 隐藏浮窗
     */
    @JvmStatic
    fun dismissFloating() {
        // Unlike releaseFloating, this keeps the manager, so showEntranceView can show the
        // entrance again.
        floatingManager?.dismiss()
    }

    /**
     * 从 Activity 触发领取奖励
     *
     * @param block 领取成功后在主线程执行的回调
     */
    @JvmStatic
    fun claimRewardsFromActivity(
        block: () -> Unit
    ) {
        // Without a registered activity that is still alive, nothing is claimed and the block is
        // not called.
        val activity = activityRef?.get() ?: return
        // 使用 Dispatchers.IO 执行网络请求
        GlobalScope.launch(Dispatchers.IO) {
            val response = PayConstants.claimPlayGamesRewards(activity)
            // Only code 1 counts as success; any other code or a null response leads to the
            // failure path.
            val task = if (response != null && response.code == 1) {
                response.data
            } else {
                null
            }
            val rewards = task?.getGrantedPrizes()
            // A success code that carries no granted prizes is still treated as a failure.
            if (task == null || rewards.isNullOrEmpty()) {
                // 领取失败：提示服务端返回的信息或默认文案
                val msg =
                    if (response?.msg.isNullOrBlank().not())  response?.msg else "领取失败，请重试~"
                ToastUtil.showToast(
                    activity,
                    msg
                )
                return@launch
            }

            // Each granted reward is matched by day count against prizes in status 1 and moved to
            // status 2, so the cached task reflects the claim without a refetch.
            rewards.forEach { reward ->
                reportRewardEvent(reward, claimType = "手动领取")

                playGamesTask?.getPrizes()?.forEach { prize ->
                    if (prize.getDays() == reward.getDays() && prize.getStatus() == 1) {
                        // 更新为已领取
                        prize.setStatus(2)
                    }
                }
                rewardReady = false
            }
            // The caller's block runs on Main after the cached prizes are updated and before the
            // event and toasts.
            withContext(Dispatchers.Main) {
                block.invoke()
            }

            postUserInfoEvent()
            // remainingMinutes comes from the last fetch and is not recomputed after the claim.
            if (remainingMinutes > 0) {
                // 更新浮窗显示
                showFloatingEntrance(activity)
            } else {
                // 所有奖励已领取，解除监听并释放资源
                removeLifecycleObserver(activity.lifecycle)
                releaseFloating()
            }
            // 领取成功提示
            ToastUtil.showToast(activity, "您的新手福利奖励已发放，可前往\"我的-VIP会员\"进行查看~")
        }
    }

    /**
     * 重新显示浮窗
     */
    @JvmStatic
    fun showEntranceView() {
        // Works only after showFloatingEntrance has created a manager, and it skips the
        // display-state check that the show path applies.
        activityRef?.get()?.let { activity ->
            floatingManager?.show(
                activity,
                "com.galtenor.kxqp.im.floating.ui.NewcomerPlayGameBenefitsEntranceView"
            )
        }
    }

    /**
     * 触发刷新任务数据
     */
    fun startFetchCoroutine(activity: Activity) {
        // 快速检查：如果已经在刷新中，直接返回
        if (fetching) return

        // The first check avoids launching a coroutine at all. The synchronized check-and-set
        // keeps two concurrent launches from both fetching.
        GlobalScope.launch(Dispatchers.IO) {
            // 再次检查是否已在刷新中
            synchronized(this@NewcomerPlayGameBenefitsHelper) {
                if (fetching) return@launch
                fetching = true
            }

            // A null task covers a missing activity, a failed request and a non-success code
            // alike.
            val task = fetchTask()
            if (task == null) {
                // The flag is cleared on this path so the retry callback's own startFetchCoroutine
                // call is not rejected.
                retryNetworkCall(activity)
                fetching = false
                return@launch
            }
            // A successful fetch stops any pending network-available retry.
            retryFetch()

            // 更新状态
            val prizes = task.getPrizes()
            // No prizes means there is nothing to track, so the observer is removed and the
            // entrance is released; playGamesTask keeps its previous value.
            if (prizes == null || prizes.isEmpty()) {
                removeLifecycleObserver(activityRef?.get()?.lifecycle)
                releaseFloating()
            } else {
                // The timestamp is refreshed only for a positive countdown, so countdownMillis
                // otherwise measures from the older fetch.
                if (task.getCountdownSeconds() > 0) {
                    // 记录拉取时间（秒）
                    lastFetchTime = SystemClock.elapsedRealtime() / 1000
                }
                // 更新奖励进度与提示语
                updatePrizeState(prizes)
                // 若全部奖励已领取，关闭浮窗并释放资源
                if (totalPrizeCount == claimedPrizeCount && !isRewardReady) {
                    removeLifecycleObserver(activityRef?.get()?.lifecycle)
                    releaseFloating()
                } else {
                    // 保存任务数据并显示浮窗
                    playGamesTask = task
                    showFloatingEntrance(activity)
                    fetching = false
                }
            }
            fetching = false

            // 自动发放奖励（后台静默领取）
            val rewards = task.getGrantedPrizes()
            // Reporting of auto-granted prizes runs after either branch above, including when the
            // entrance was just released.
            if (!rewards.isNullOrEmpty()) {
                rewards.forEach { reward ->
                    // 上报奖励领取事件
                    reportRewardEvent(reward, claimType = "自动发放")
                }

                // 发放相关数据变化了，刷新
                postUserInfoEvent()

                // 自动领取成功提示
                ToastUtil.showToast(activity, "您的新手福利奖励已自动领取~")
            }
        }
    }

    /**
     * 请求任务数据
     */
    private suspend fun fetchTask(): PlayGamesTask? {
        return withContext(Dispatchers.IO) {
            // The activity is read again here, so a collected activity makes the fetch return null
            // and go to the retry path.
            val activity = activityRef?.get() ?: return@withContext null
            // The creation time is sent as a string; before it is set, this is 0.
            val resp = PayConstants.fetchPlayGamesTask(activity, uqidCreateTime.toString())
            val task: PlayGamesTask? = if (resp != null && resp.code == 1) {
                resp.data
            } else {
                null
            }
            task
        }
    }

    /**
     * 显示浮窗入口
     */
    private fun showFloatingEntrance(activity: Activity) {
        // 初始化浮窗管理器
        if (floatingManager == null) {
            // Created lazily and kept across show and dismiss; only releaseFloating clears it.
            floatingManager = VersionUtils()
        }

        // 显示状态不符合时不显示浮窗
        if (DisplayState.current() != DisplayState.required()) {
            // The return comes after the manager is created, so showEntranceView can still use it
            // later.
            return
        }

        // 按类名添加入口 View
        floatingManager?.show(
            activity,
            "com.galtenor.kxqp.im.floating.ui.NewcomerPlayGameBenefitsEntranceView"
        )
    }

    /**
     * 更新奖励进度计数与提示语
     */
    private fun updatePrizeState(
        prizes: List<PlayGamesPrize>
    ) {
        // Example: required minutes 30, 60, 90 and remaining 0, 15, 45 give total 90, claimed 45,
        // and remainingMin 15 (the first positive value).
        val last = prizes.lastOrNull()
        val total = last?.getRequiredMinutes() ?: 0
        val claimed = (last?.getRequiredMinutes() ?: 0) - (last?.getRemainingMinutes() ?: 0)
        var canReceive = false
        var remainingMin = 0
        prizes.forEach { p ->
            if (p.getStatus() == 1) canReceive = true
            if (remainingMin == 0 && p.getRemainingMinutes() > 0) remainingMin = p.getRemainingMinutes()
        }
        totalPrizeCount = total
        claimedPrizeCount = claimed
        rewardReady = canReceive
        remainingMinutes = remainingMin
    }

    // 记录 UQID 创建时间并按条件注册生命周期监听
    private suspend fun onUqidCreated(activity: ComponentActivity, createTime: Long) {
        // Users created within the last day are registered only if one of the VIP eligibility
        // checks passes; older users, or a timestamp of 0 or less, are always registered.
        uqidCreateTime = createTime
        if (isRecentUser(activity, uqidCreateTime)) {
            if (VipStatus.isBenefitEligible() || VipStatus.isTrialEligible()) {
                activityRef = WeakReference(activity)
                addLifecycleObserver(activity.lifecycle)
            }
        } else {
            activityRef = WeakReference(activity)
            addLifecycleObserver(activity.lifecycle)
        }
    }

    /**
     * 判断用户是否为最近一天内创建
     */
    @WorkerThread
    private fun isRecentUser(context: Context, createTime: Long): Boolean {
        // A non-positive creation time counts as not recent, which routes onUqidCreated to
        // unconditional registration.
        if (createTime <= 0) return false
        val now = fetchServerTime(context)
        // Compared in seconds: createTime is taken to use the same unit as fetchServerTime's
        // result.
        val oneDay = 1 * 24 * 60 * 60L
        return (now - createTime) < oneDay
    }

    /**
     * 从服务器获取当前时间戳（秒），异常时降级为本地时间
     */
    private fun fetchServerTime(context: Context): Long {
        return try {
            val url = URL(ServerConfig.TIME_URL)
            val conn = url.openConnection()
            try {
                conn.connect()
                // The connection is used only for its Date response header, converted from
                // milliseconds to seconds.
                conn.date / 1000  // Date 头（毫秒）转为秒
            } finally {
                (conn as? HttpURLConnection)?.disconnect()
            }
        } catch (e: Exception) {
            // 网络或 URL 构造失败，降级为本地时间
            LogUtil.d("NewcomerPlayGameBenefit", "getTimestamp: $e")
            // Any exception, such as a bad URL or a network error, falls back to the local time
            // helper, also in seconds.
            TimeFormatter.currentTimeMillis(context) / 1000
        }
    }

    /**
     * 发布 UserAboutInfo 变更事件
     */
    private fun postUserInfoEvent() {
        // The event carries a freshly constructed UserAboutInfo rather than data from the claim.
        AppEventBus.getInstance().post(UserEvents.UserInfoChanged(UserAboutInfo()))
    }

    // 网络请求失败重试
    private suspend fun retryNetworkCall(activity: Activity) {
        if (retryHelper == null) {
            // The helper is created once and keeps the activity from the first failure; its
            // callback starts a new guarded fetch.
            retryHelper = RetryOnNetAvailableHelper(activity.application) {
                startFetchCoroutine(activity)
            }
        }
        retryHelper?.start()
    }

    private suspend fun retryFetch() {
        // Does nothing if no retry was ever armed.
        retryHelper?.stop()
    }

    /**
     * 上报奖励领取事件到 AppLog
     * @param reward 奖励信息
     * @param claimType 领取类型：自动发放/手动领取
     */
    private fun reportRewardEvent(reward: PlayGamesPrize, claimType: String) {
        // The reward type is fixed, and the number is the prize's day count with a day suffix,
        // reported under one event name for both claim types.
        val eventBody = JSONObject()
        eventBody.put("claim_type", claimType) // 领取类型
        eventBody.put("reward_type", "会员") // 奖励类型
        eventBody.put("reward_num", "${reward.getDays()}天") // 奖励天数
        AppLog.onEventV3(
            "reward_events",
            eventBody
        )
    }

}
