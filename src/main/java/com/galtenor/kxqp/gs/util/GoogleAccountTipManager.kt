/*
 * Tracks installed games that still need a Google account step, and shows a Google login dialog
 * for them. showGoogleAccountTips checks a package on an IO coroutine and adds it to a set
 * persisted as JSON in SharedPreferences. The first add also stamps a start time, and
 * loginStateLiveData is set to true. init, onPackageRemoved and onStateChanged (ON_RESUME only)
 * check that set again and clear it when the 24-hour window has passed or the account conditions
 * are met. showLoginGoogleDialog shows a ContainerDialog on the top FragmentActivity; if GMS is
 * not ready, it keeps the request so showPendingLoginDialog can show it later.
 */
package com.galtenor.kxqp.gs.util

import com.mibelor.ab_builder.config.AbTestConfig as AbTestFlags
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zero.support.core.AppContext
import com.galtenor.kxqp.repository.AppRepository
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.mibelor.view.dialog.ContainerDialog
import com.mibelor.xapk.XapkInstallerActivity
import com.galtenor.kxqp.KXQPApplication
import com.galtenor.kxqp.gs.util.SharedPrefsHelper as PrefsHelper
import com.galtenor.kxqp.gs.ui.add.AddGamesActivityForCY1
import com.galtenor.kxqp.util.GsonHolder
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic
import com.android.app.util.log.AppLogger

object GoogleAccountTipManager : LifecycleEventObserver {

    private const val TAG = "GoogleAccountTipManager"
    private const val KEY_SHOW_GOOGLE_ACCOUNT_TIPS_GAMES = "key_show_google_account_tips_games"
    private const val KEY_SHOW_GOOGLE_ACCOUNT_TIPS_START_TIME =
        "key_show_google_account_tips_start_time"

    private val gamePackages = hashSetOf<String>()
    /**
     * Starts with no value, so the first updateLoginState call always posts, because null equals
     * neither true nor false.
     */
    private val loginStateLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Set only when GMS was not ready; a null appName is stored as "" so that a non-null value
     * still marks a pending request for showPendingLoginDialog.
     */
    private var pendingLoginAppName: String? = null
    private var pendingLoginInstalled: GaltenorAppInfo? = null

    /**
     * Holds only the dialog currently shown; it is used to refuse a second dialog and is reset to
     * null on dismiss.
     */
    @SuppressLint("StaticFieldLeak")
    private var loginDialog: ContainerDialog? = null

    /**
     * Three cases: no cached packages gives false; cached packages within the window are restored
     * and give true; cached but expired packages are wiped and give false.
     */
    init {
        AppContext.getApplication()?.let { context ->
            val cacheGamePackages = loadGamePackages(context)
            if (cacheGamePackages.isNullOrEmpty()) {
                updateLoginState(false)
            } else if (isTipWithinPeriod(context)) {
                gamePackages.addAll(cacheGamePackages)
                updateLoginState(true)
            } else {
                clearGamePackages(context)
                updateLoginState(false)
            }
        } ?: run {
            AppLogger.error(TAG, "init: context is null")
        }
    }

    /**
     * 包移除监听
     */
    @JvmStatic
    fun onPackageRemoved(context: Context, pkg: String) {
        // Removal runs first so that the emptiness check below sees the updated set.
        removeGamePackage(context, pkg)
        if (!isTipWithinPeriod(context)) {
            // 当前时间不在Tips展示周期内
            clearGamePackages(context)
            updateLoginState(false)
        } else {
            updateLoginState(gamePackages.isNotEmpty())
        }
    }

    /**
     * 是否含有未登录谷歌账户游戏
     */
    @JvmStatic
    fun getLoginStateLiveData(): LiveData<Boolean> {
        return loginStateLiveData
    }

    /**
     * 从Intent中读取包名并展示账户Tips
     */
    @JvmStatic
    fun showTipsFromIntent(intent: Intent?) {
        // Two intent shapes are read: a direct extra, or a "pkg" entry inside a "bundle" extra;
        // the direct extra wins when it is non-empty.
        var pkg = intent?.getStringExtra("key_package_name")
        if (pkg.isNullOrEmpty()) {
            pkg = intent?.getBundleExtra("bundle")?.getString("pkg")
        }
        if (!pkg.isNullOrEmpty()) {
            showGoogleAccountTips(pkg)
        }
    }

    /**
     * 展示提示账户Tips
     * 检测【是否为海外应用】、【是否需要登录/是否可以购买】等判断
     */
    @JvmStatic
    fun showGoogleAccountTips(packageName: String?) {
        if (packageName.isNullOrEmpty()) {
            AppLogger.error(TAG, "showGoogleAccountTips: package name is null")
            return
        }
        // The repository lookup and prefs access run off the main thread; updateLoginState uses
        // postValue, so it can be called from here.
        GlobalScope.launch(Dispatchers.IO) {
            val context = AppContext.getApplication()
            if (context == null) {
                AppLogger.error(TAG, "showGoogleAccountTips: context is null")
                return@launch
            }
            val installed = AppRepository.getInstance(context).getAppInfo(packageName)
            if (installed == null) {
                AppLogger.error(TAG, "showGoogleAccountTips: 未从本地数据库获取到应用信息-$packageName")
                return@launch
            }
            // Only oversea, whitelisted apps are tracked. The entrance flag is tested before the
            // login flag, so with both on, only the entrance conditions apply. With neither flag
            // on, or with the window expired, nothing is recorded.
            if (installed.isAppOversea && installed.isWhite == 1) {
                if (AbTestFlags.isGoogleEntranceEnabled() && isTipWithinPeriod(context)) {
                    if (!PrefsHelper.getSpUtil(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)) {
                        AppLogger.error(TAG, "showGoogleAccountTips: 不满足展示谷歌账号购买入口条件")
                        return@launch
                    }
                    if (GSUtil.isAccountBought()) {
                        AppLogger.error(TAG, "showGoogleAccountTips: 已经购买过谷歌账号了")
                        return@launch
                    }
                } else if (AbTestFlags.isGoogleLoginEnabled() && isTipWithinPeriod(context)) {
                    if (GSUtil.isGoogleLogin()) {
                        AppLogger.debug(TAG, "showGoogleAccountTips: 已经登录了谷歌账号")
                        return@launch
                    }
                } else {
                    return@launch
                }
                // The package is added before the start time is recorded; recordStartTime keeps an
                // existing time, so later games do not extend the 24-hour window.
                addGamePackage(context, packageName)
                recordStartTime(context)
                updateLoginState(true)
            } else {
                AppLogger.error(
                    TAG,
                    "showGoogleAccountTips: 非海外游戏或者不在白名单内 ${installed.apkFrom} ${installed.isWhite}"
                )
            }
        }
    }

    /**
     * 展示之前因gms环境未准备好而延后的登录弹窗
     */
    @JvmStatic
    fun showPendingLoginDialog(): Boolean {
        val context = AppContext.getApplication()
        if (context == null) {
            AppLogger.error(TAG, "showLoginGoogleDialog: context is null")
            return false
        }
        // Needs both a saved request and the tip flag; otherwise nothing is shown and false is
        // returned.
        if (pendingLoginAppName != null && AbTestFlags.isGoogleTipEnabled()) {
            return showLoginDialogInner(context, pendingLoginAppName, pendingLoginInstalled)
        }
        return false
    }

    /**
     * 展示谷歌账户登录提示
     */
    @JvmStatic
    fun showLoginGoogleDialog(installed: GaltenorAppInfo): Boolean {
        if (!AbTestFlags.isGoogleTipEnabled()) {
            return false
        }
        val context = AppContext.getApplication()
        if (context == null) {
            AppLogger.error(TAG, "showLoginGoogleDialog: context is null")
            return false
        }
        val packageName = installed.appPackageName
        // Refuses to stack a second dialog while one is visible.
        if (loginDialog?.isVisible == true) {
            AppLogger.error(TAG, "showLoginGoogleDialog: 已经展示了登录谷歌弹窗 $packageName")
            return false
        }
        val app = AppRepository.getInstance(context).getAppInfo(packageName)
        if (app != null) {
            if (app.isAppOversea && app.isWhite == 1) {
                if (GSUtil.isGoogleLogin()) {
                    AppLogger.debug(TAG, "showLoginGoogleDialog: 已经登录了谷歌账号")
                    return false
                }
                // Only the latest deferred request is kept, because each call overwrites both
                // pending fields.
                if (!GSUtil.isGmsReady(context, true)) {
                    AppLogger.error(TAG, "showLoginGoogleDialog: gms环境未准备好")
                    pendingLoginAppName = app.appName ?: ""
                    pendingLoginInstalled = installed
                    return false
                }
                return showLoginDialogInner(context, app.appName, installed)
            } else {
                AppLogger.error(
                    TAG,
                    "showLoginGoogleDialog: 非海外游戏或者不在白名单内 ${app.apkFrom} ${app.isWhite}"
                )
            }
        } else {
            AppLogger.error(TAG, "showLoginGoogleDialog: 未从本地数据库获取到应用信息-$packageName")
        }
        return false
    }

    /**
     * Shared by the direct and the pending path. It returns true when the dialog was shown or its
     * retry was scheduled.
     */
    private fun showLoginDialogInner(
        context: Context,
        appName: String?,
        installed: GaltenorAppInfo?
    ): Boolean {
        if (loginDialog?.isVisible == true) {
            AppLogger.error(TAG, "showLoginGoogleDialog: 已经展示了登录谷歌弹窗 $appName")
            return false
        }
        val activity = getTopActivity(context)
        when {
            activity is XapkInstallerActivity -> {
                // xapk安装页有自己的弹窗，所以不展示
                AppLogger.error(TAG, "showLoginGoogleDialogInner: xapk安装页有自己的弹窗，所以不展示")
                return false
            }

            activity is AddGamesActivityForCY1 -> {
                // 导入游戏页，导入完成会自动关闭页面，所以延迟展示弹窗
                AppLogger.error(TAG, "showLoginGoogleDialogInner: 导入游戏页，导入完成会自动关闭页面，所以延迟展示弹窗")
                // The retry runs after 3000 ms and repeats every check, including the top-activity
                // lookup, and its result is dropped. The caller gets true at once, and the pending
                // fields stay set until a dialog is actually shown.
                GlobalScope.launch {
                    delay(3000)
                    showLoginDialogInner(context, appName, installed)
                }
                return true
            }

            !ActivityUtils.isActivityAlive(activity) -> {
                AppLogger.error(TAG, "showLoginGoogleDialogInner: activity is not active")
                return false
            }
        }
        // Null when the top activity is null or is not a FragmentActivity.
        val activityFragmentManager = getActivityFragmentManager(activity)
        AppLogger.error(TAG, "showLoginGoogleDialog: " + activityFragmentManager + "-" + context + "-" + activity)
        if (activityFragmentManager == null) {
            AppLogger.error(TAG, "showLoginGoogleDialogInner: top activity is null")
            return false
        }
        // A null or empty app name falls back to a generic label in the message.
        val name = if (appName.isNullOrEmpty()) "该游戏" else appName
        val googleRequired = (installed?.googleLoginActionState ?: 0) != 0
        val googleGame = installed?.appPackageName ?: ""
        loginDialog = ContainerDialog.Builder()
            .setTitle("登录提示")
            .setMessage("${name}需要谷歌游戏账号，前往登录")
            .setLeftText("取消")
            .setRightText("登录谷歌")
            .setLeftListener {
                dismissLoginDialog(googleRequired, it)
            }
            .setRightListener {
                onLoginConfirmClick(activity, it)
            }
            .setOnDismissListener {
                onLoginDialogDismissed(it)
            }
            .setStyle(0)
            .build()
        // The pending fields are cleared only after a successful show, so showPendingLoginDialog
        // cannot show the same request twice.
        loginDialog!!.show(activityFragmentManager, "googleLogin")
        pendingLoginAppName = null
        pendingLoginInstalled = null
        return true
    }

    /**
     * Clearing the reference lets the visibility guards accept the next dialog.
     */
    fun onLoginDialogDismissed(it: DialogInterface) {
        loginDialog = null
    }

    /**
     * The login screen is opened first, then the dialog is dismissed allowing state loss, so a
     * dismiss after the activity saved its state does not throw.
     */
    fun onLoginConfirmClick(
        activity: Activity?,
        fragment: DialogFragment
    ) {
        GoogleAccountHelper.jumpToGoogleLogin(activity)
        fragment.dismissAllowingStateLoss()
    }

    fun dismissLoginDialog(
        googleRequired: Boolean,
        fragment: DialogFragment
    ) {
        fragment.dismissAllowingStateLoss()
    }

    /**
     * 记录Tips展示开始时间
     */
    private fun recordStartTime(context: Context) {
        val sp = PrefsHelper.getSharedPreferences(context, "sp_google_account_tips")
        // Only the first time is kept, so the window is measured from the first tracked game.
        if (sp.contains(KEY_SHOW_GOOGLE_ACCOUNT_TIPS_START_TIME)) return
        sp.edit()
            .putLong(KEY_SHOW_GOOGLE_ACCOUNT_TIPS_START_TIME, System.currentTimeMillis())
            .apply()
    }

    /**
     * 添加新的游戏包名
     */
    @Synchronized
    private fun addGamePackage(context: Context, pkg: String) {
        // A duplicate add returns early and skips the prefs write.
        if (gamePackages.contains(pkg)) return
        gamePackages.add(pkg)
        saveGamePackages(context)
    }

    /**
     * 移除游戏包名
     */
    @Synchronized
    private fun removeGamePackage(context: Context, pkg: String) {
        if (!gamePackages.contains(pkg)) return
        gamePackages.remove(pkg)
        saveGamePackages(context)
    }

    /**
     * 清除游戏包名缓存
     */
    @Synchronized
    private fun clearGamePackages(context: Context) {
        // Saves an empty set as "[]"; at the next start, loadGamePackages returns that empty set,
        // and init treats it like no cache.
        gamePackages.clear()
        saveGamePackages(context)
    }

    /**
     * 保存游戏包名
     */
    @Synchronized
    private fun saveGamePackages(context: Context) {
        val sp = PrefsHelper.getSharedPreferences(context, "sp_google_account_tips")
        sp.edit()
            .putString(KEY_SHOW_GOOGLE_ACCOUNT_TIPS_GAMES, GsonHolder.getGson().toJson(gamePackages))
            .apply()
    }

    /**
     * 读取游戏包名缓存
     */
    private fun loadGamePackages(context: Context): HashSet<String>? {
        // Returns null when the key is missing or empty; otherwise Gson parses the JSON string
        // back into a HashSet.
        val sp = PrefsHelper.getSharedPreferences(context, "sp_google_account_tips")
        val cacheGamePackages = sp.getString(KEY_SHOW_GOOGLE_ACCOUNT_TIPS_GAMES, null)
        if (!cacheGamePackages.isNullOrEmpty()) {
            val type = object : TypeToken<HashSet<String>>() {}.type
            return GsonHolder.getGson().fromJson(cacheGamePackages, type)
        }
        return null
    }

    /**
     * 当前时间是否在Tips展示周期内
     */
    private fun isTipWithinPeriod(context: Context): Boolean {
        val sp = PrefsHelper.getSharedPreferences(context, "sp_google_account_tips")
        val startTime = sp.getLong(KEY_SHOW_GOOGLE_ACCOUNT_TIPS_START_TIME, 0)
        // The window is 24*60*60*1000 = 86,400,000 ms, which fits in Int. A start of 0 means no
        // time was recorded, so that case counts as within the window. For a start at 10:00, 09:59
        // the next day gives a difference of 86,340,000, which returns true; 10:00 gives exactly
        // 86,400,000, which returns false.
        return startTime == 0L || System.currentTimeMillis() - startTime < 24 * 60 * 60 * 1000
    }

    private fun updateLoginState(needGoogleLogin: Boolean) {
        // value changes only when the posted update is dispatched on the main thread, so two quick
        // calls from background threads may both post.
        if (needGoogleLogin == loginStateLiveData.value) {
            return
        }
        loginStateLiveData.postValue(needGoogleLogin)
        val context = AppContext.getApplication()
        val totalSp = PrefsHelper.getSharedPreferences(context, "sp_google_account_tips")
        // true removes the recover flag. false sets that flag once, and at the same time moves
        // sp_key_tips_show_time1 to now, but only if it already held a positive value.
        if (needGoogleLogin) {
            totalSp.edit().remove("key_recover_full_line_tips_card").apply()
        } else {
            if (!totalSp.contains("key_recover_full_line_tips_card")) {
                // 已有Tips展示时间时将其更新为当前时间，并只做一次
                val configSp = PrefsHelper.getSharedPreferences(context, "sp_config")
                if (configSp.getLong("sp_key_tips_show_time1", 0) > 0) {
                    configSp.edit().putLong("sp_key_tips_show_time1", TimeUtil.now()).apply()
                }
                totalSp.edit().putBoolean("key_recover_full_line_tips_card", true).apply()
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // Rechecks only while the flag is true: an expired window, a completed login or unmet
            // entrance conditions all reset the tracked state.
            if (loginStateLiveData.value == true) {
                val context = AppContext.getApplication()
                if (!isTipWithinPeriod(context)) {
                    // 当前时间不在Tips展示周期内
                    clearTipState(context)
                    return
                }
                // Here the login flag is tested before the entrance flag, the reverse of the order
                // in showGoogleAccountTips.
                if (AbTestFlags.isGoogleLoginEnabled()) {
                    // 如果当前谷歌账号已经登录
                    if (GSUtil.isGoogleLogin()) {
                        clearTipState(context)
                    }
                } else if (AbTestFlags.isGoogleEntranceEnabled()) {
                    if (!PrefsHelper.getSpUtil(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)) {
                        clearTipState(context)
                        return
                    }
                    if (GSUtil.isAccountBought()) {
                        clearTipState(context)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun clearTipState(context: Context) {
        clearGamePackages(context)
        updateLoginState(false)
    }

    @JvmStatic
    fun getTopActivity(context: Context): Activity? {
        // applicationContext can be null, for example before the application is attached, so the
        // given context is used instead.
        var contextNew = context.applicationContext
        contextNew = contextNew ?: context
        try {
            val tag = KXQPApplication.TAG
            // Requires an exact class match, not a subclass. getTopActivity is called by
            // reflection; a non-Activity result or any exception gives null.
            if (contextNew::class.java == KXQPApplication::class.java) {
                return KXQPApplication::class.java
                    .getDeclaredMethod("getTopActivity")
                    .invoke(contextNew)
                    .let { if (it is Activity) it else null }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "getTopActivity: $e")
        }
        return null
    }

    /** 得到当前的FragmentMananger，只允许FragmentActivity调用 */
    @JvmStatic
    fun getActivityFragmentManager(activity: Activity?): FragmentManager? {
        // Any activity that is not a FragmentActivity, including null, yields null.
        return (if (activity is FragmentActivity) activity else null)?.supportFragmentManager
    }
}
