/*
 * Shows or hides a mini-game recommendation strip on a home screen and manages that strip while
 * its host is alive. The companion object sorts the user into one of three experiment groups
 * through DeviceChecker, combines that with AccountUtils checks to decide visibility, and launches
 * or hands off a tapped game. An instance is a lifecycle observer: onCreate subscribes to login
 * events, the app repository's live data and a preference listener, and onDestroy tears these
 * down. All visibility changes go through updateVisibility, which either calls addToFragment or
 * clears the container. addToFragment fetches the list on an IO coroutine and attaches the view on
 * the main thread.
 */
package com.galtenor.kxqp.gs.exchange

import android.content.SharedPreferences
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.FragmentHomeV3Binding
import com.galtenor.kxqp.bitmap.ui.imp.LocalAppFinder
import com.galtenor.kxqp.gs.base.LifecycleFragment
import com.galtenor.kxqp.gs.ab.abContent.MiniGameRecommendView
import com.galtenor.kxqp.gs.launch.function.LaunchFunction
import com.galtenor.kxqp.gs.newappstore.ui.NewStoreAppListActivity
import com.galtenor.kxqp.gs.util.AccountUtils
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.android.app.util.log.AppLogger
import statistics.HanHuaEventType
import com.zero.support.core.AppContext
import service.ServiceFactory
import com.galtenor.kxqp.repository.AppRepository as AppInfoRepository
import com.galtenor.kxqp.bitmap.ui.RxBus as EventBus
import launcher.GameLauncher
import launcher.LaunchParams
import event.AppPackageEvent
import event.LoginEvent
import vip.VipService
import com.galtenor.kxqp.gs.util.NetworkHelper as NetworkUtils
import env.AppEnv
import device.DeviceChecker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One instance serves one host; it must be added to a lifecycle so onCreate registers the
 * listeners that onDestroy removes, and its activity, fragment and binding are set only by
 * addToFragment.
 */
class ABINHelper : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "ABINHelper"
        private const val PRE_KEY_TIME_START = "sp_key_start_oversea_game_time"
        private const val PRE_KEY_NAME = "last_app_and_count"
        /**
         * Lives in the companion object, so it is shared by every instance in the process; once
         * true, no instance reacts to the start-time key again.
         */
        private var refreshed = false

        /**
         * Whether the launch-time preference change has already refreshed the list (once per process).
         */
        fun hasRefreshed(): Boolean = refreshed

        fun isActive(): Boolean {
            val inNightPopupShowStrategy =
                AccountUtils.isActiveUser(
                    AppContext.getContext()
                )
            return inNightPopupShowStrategy
        }

        /**
         * 是否是在AB实验范围内的用户
         */
        fun isEnabled(): Boolean {
            return isTypeOne() || isTypeTwo() || isTypeThree()
        }

        /**
         *  类型一用户
         */
        fun isTypeOne(): Boolean {
            return DeviceChecker.isTypeOneUser(
                AppEnv
                    .getEnvInfo()
            )
        }

        /**
         * 类型二用户
         */
        fun isTypeTwo(): Boolean {
            return DeviceChecker.isTypeTwoUser(
                    AppEnv
                        .getEnvInfo()
            )
        }

        /**
         * 类型三用户
         */
        fun isTypeThree(): Boolean {
            return DeviceChecker.isTypeThreeUser(
                AppEnv
                    .getEnvInfo()
            )
        }

        /**
         * 是否命中AB实验
         */
        fun shouldShowGames(): Boolean {
            // For groups one and two this is true when the user is active or mini games cannot be
            // shown; for group one that is exactly the negation of shouldShowGamesNow. Group three
            // and unmatched users get false.
            if (isTypeOne()) {
                val shouldShowOne = isActive() || !AccountUtils.canShowMiniGames(
                    AppContext.getContext()
                )
                return shouldShowOne
            } else if (isTypeTwo()) {
                val shouldShowTwo = isActive() || !AccountUtils.canShowMiniGames(
                    AppContext.getContext()
                )
                return shouldShowTwo
            } else if (isTypeThree())
                return false
            return false
        }

        /**
         * 当前是否展示小游戏推荐
         */
        fun shouldShowGamesNow(): Boolean {
            // Groups are tested in order, so a user matching several takes the first branch. Group
            // one shows only when canShowMiniGames is true and the user is not active, group two
            // never shows, and otherwise the result equals isTypeThree.
            return if (isTypeOne()) AccountUtils.canShowMiniGames(
                AppContext.getContext()
            ) && !isActive()
            else if (isTypeTwo()) false
            else isTypeThree()
        }

        /**
         * Returns null when any argument is null or the app is installed; only the uninstalled
         * path returns a subscription, which the caller must dispose.
         */
        fun launchGame(activity: FragmentActivity?, fragment: Fragment?, localAppInfo: GaltenorAppInfo?): Disposable? {
            if (activity == null || fragment == null || localAppInfo == null) {
                return null
            }
            if (localAppInfo.isInstalled) {
                // Installed apps are not launched here; the package event goes on the bus for its
                // subscribers to handle.
                EventBus.getInstance().post(AppPackageEvent(localAppInfo.appPackageName))
            } else {
               // The parameters, with an empty source string, pass through LaunchFunction, and
               // each emitted result leads to openAppDetail; errors are only logged.
               return Observable.just(
                    LaunchParams.Builder()
                        .setContext(activity)
                        .setActivity(activity)
                        .setAppInfo(localAppInfo)
                        .setFrom("")
                        .build()
                ).flatMap(LaunchFunction(activity))
                    .subscribe(
                        { params -> openAppDetail(localAppInfo, activity, params) },
                        { logError(it) })
            }
            return null
        }

        private fun openAppDetail(localAppInfo: GaltenorAppInfo?, activity: FragmentActivity?, params: LaunchParams?) {
            GameLauncher.getInstance().launch(
                localAppInfo,
                activity,
                null
            )
        }

        private fun logError(throwable: Throwable) {
            AppLogger.d(TAG, "addABIA2Fragment: error ${throwable.message}")
        }

        /**
         * 补齐localAppInfo的信息
         */
        fun resolveAppInfo(appInfo: GaltenorAppInfo): GaltenorAppInfo {
            // Looks up the repository by package name and returns the stored record when present.
            val localAppInfo = AppInfoRepository.getInstance(AppContext.getContext())
                .getAppByPackage(appInfo.appPackageName)
            // With no stored record, the passed object itself is changed in place: its download
            // status and progress are set to 0 and its type and file fields to empty strings, then
            // it is returned.
            return localAppInfo ?: appInfo.apply {
                downloadStatus = 0
                setProcessProgress(0)
                gameType = ""
                mainObb = ""
                patchObb = ""
                yalpSplit = ""
                path = ""
            }
        }
    }

    private var binding: FragmentHomeV3Binding? = null
    private var activity: FragmentActivity? = null
    var fragment: LifecycleFragment? = null
        private set
    private var recommendView: MiniGameRecommendView? = null
    private var preferences: SharedPreferences? = null
    /**
     * Starts as an empty string, is set from a string resource in addToFragment, and is then
     * replaced by a non-null server title; it becomes the title of the More page.
     */
    var title: String? = ""
    /**
     * Holds the login subscription and launch subscriptions and is disposed in onDestroy; anything
     * added after that is disposed at once, so an instance is not reusable after destroy.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept in a field so that the same listener reference is registered and later unregistered.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, s ->
            handlePreferenceChanged(sharedPreferences, s)
        }

    fun addToFragment(
        activity: FragmentActivity?,
        fragment: LifecycleFragment?,
        binding: FragmentHomeV3Binding?
    ) {
        // Each guard returns before any field is stored, so an early return keeps the previous
        // activity, fragment and binding.
        if (activity == null || activity.isFinishing) {
            return
        }
        if (binding == null || binding.quickGame == null) {
            return
        }
        if (fragment == null) {
            return
        }
        this.binding = binding
        this.activity = activity
        this.fragment = fragment

        title = activity.getString(R.string.click_to_play)
        // The view is created once and reused, but its click listeners are set again on every call
        // and capture that call's activity.
        if (recommendView == null) {
            recommendView = MiniGameRecommendView(activity)
        }

        // Uses the record attached during the fetch; if there is none, LocalAppFinder is asked and
        // its first match is taken. If both fail, launchGame gets null and only the log line runs.
        recommendView?.setOnGameClickListener { miniRecommendApp ->
            var localAppInfo = miniRecommendApp.localAppInfo
            if (localAppInfo == null) {
                val list = LocalAppFinder.getInstance(activity)
                    .findLocalApps(listOf(miniRecommendApp))
                if (list.isNotEmpty()) {
                    localAppInfo = list[0]
                }
            }
            // Tags the source page and area on the app info before launch, for statistics.
            localAppInfo?.fromPage = "启动页"
            localAppInfo?.fromPageArea = HanHuaEventType.AREA_MINI_GAME
            val disposable = launchGame(activity, this.fragment, localAppInfo)
            if (disposable != null) {
                disposables.add(disposable)
            }
            AppLogger.d(TAG, "addABIA2Fragment: click game $localAppInfo") }

        recommendView?.setOnMoreClickListener {
            NewStoreAppListActivity.start(
                activity, "", title, 11, 0, "listAllPage", "",
                "海外休闲游戏更多页",
                "海外休闲游戏更多页_更多"
            )
        }
        try {
            // When offline, the view is configured but never attached, and the container stays
            // unchanged.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                return
            }

            // This scope is new on each call and not tied to the lifecycle, so the isFinishing
            // check on the main thread is the only guard against a finished host.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // execute() blocks, which is why this runs on the IO dispatcher.
                    val response = ServiceFactory.create(VipService::class.java)
                        .getMiniGameList("recommend")
                        .execute()
                        .getResult()

                    // The local app map is read on the IO thread before switching to the main
                    // thread.
                    val local = AppInfoRepository.getInstance(activity).getAppMap()
                    withContext(Dispatchers.Main) {
                        if (activity.isFinishing) {
                            return@withContext
                        } else {
                            if (response != null && response.isSuccess) {
                                if (response.data != null) {
                                    val list = response.data.list
                                    val title = response.data.title
                                    if (title != null) {
                                        this@ABINHelper.title = title
                                        recommendView?.setTitle(title)
                                    }

                                    if (list != null && list.isNotEmpty()) {
                                        for (i in list) {
                                            // Matches by package name and attaches the local
                                            // record so that a click can skip the LocalAppFinder
                                            // lookup.
                                            if (local.containsKey(i.packageName)) {
                                                i.localAppInfo = local[i.packageName]
                                            }
                                        }
                                        // Attaches the view only when the container is empty and
                                        // the view has no parent. For example, a second call after
                                        // a login event finds the view already in quickGame and
                                        // only replaces its data.
                                        if (binding.quickGame.childCount == 0 && recommendView?.parent == null) {
                                            binding.quickGame.addView(recommendView)
                                            recommendView?.setGameData(list)
                                            binding.quickGame.visibility = View.VISIBLE
                                        } else {
                                            recommendView?.setGameData(list)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // Catches network and parsing failures inside the coroutine; the outer catch
                    // below sees only the synchronous network check and the launch call.
                    AppLogger.d(TAG, "addABIA2Fragment: getMiniGameList error ${e.message}")
                    e.printStackTrace()
                }
            }
        } catch (e: java.lang.Exception) {
            AppLogger.d(TAG, "addABIA2Fragment: getMiniGameList error2 ${e.message}")
            e.printStackTrace()
        }
    }

    fun updateVisibility(
        activity: FragmentActivity?,
        fragment: LifecycleFragment?,
        binding: FragmentHomeV3Binding?
    ) {
        if (shouldShowGamesNow()) { // 命中实验
            addToFragment(activity, fragment, binding)
        } else {
            // The hidden path empties and hides the container, then disposes and drops the view,
            // so the next show builds a new one.
            binding?.quickGame?.removeAllViews()
            binding?.quickGame?.visibility = View.GONE
            recommendView?.disposeAll()
            recommendView = null
        }
    }

    /**
     * Reacts only to PRE_KEY_TIME_START; every other key is ignored.
     */
    private fun handlePreferenceChanged(sharedPreferences: SharedPreferences?, s: String?) {
        when (s) {
            PRE_KEY_TIME_START -> {
                // This reacts only to the first change of the key per process. Later
                // changes are ignored.
                if (refreshed) return
                AppLogger.d(TAG, "active state change isActive ${isActive()}")
                updateVisibility(activity, fragment, binding)
                // Only groups one and two post the "start_refresh" string on the bus.
                if (isTypeOne() || isTypeTwo()) {
                    EventBus.getInstance().post("start_refresh")
                }
                refreshed = true
            }
        }
    }

    private fun handleLoginChange(event: LoginEvent) {
        // Logouts are ignored; only a login re-evaluates visibility.
        if (event.isLogin) {
            updateVisibility(activity, fragment, binding)
        }
    }

    private fun updateGameList(list: List<GaltenorAppInfo>) {
        // The condition is true when the activity is null or finishing, so updates are skipped
        // before addToFragment has run and after onDestroy.
        if (activity?.isFinishing != false || binding == null) {
            return
        }
        recommendView?.bindLocalAppInfo(list)
    }

    /**
     * Registers the three sources. The live data is observed with the owner, so that observation
     * ends with the owner's lifecycle, and the preferences object is fetched only once.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        disposables.add(
            EventBus.getInstance().toObservable(LoginEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { handleLoginChange(it) }
        )

        AppInfoRepository.getInstance(activity)
            .observeApps().observe(owner) { t -> updateGameList(
                t
            ) }

        if (preferences == null) {
            preferences = SharedPrefsHelper.getInstance(AppContext.getContext(), PRE_KEY_NAME).getPreferences()
        }
        preferences?.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    /**
     * Releases subscriptions, the listener and the view, and clears the binding and activity; the
     * fragment reference is left as it was.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        disposables.dispose()
        preferences?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        recommendView?.disposeAll()
        recommendView = null
        binding = null
        activity = null
    }

}
