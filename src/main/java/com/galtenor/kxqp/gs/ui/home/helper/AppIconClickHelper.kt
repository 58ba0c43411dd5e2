/*
 * Turns a tap on a game icon into a launch attempt. onAppIconClick looks up the icon's position
 * and presence in the optional launcher, then calls handleIconClick. handleIconClick applies
 * guards for repeated clicks and pending rollbacks, reports tracking, and may reconnect
 * acceleration through autoConnectIfNeeded. It then either opens the siyu page or builds an
 * Interceptor2.Request2 and pushes it through a long RxJava chain of launch steps. Partway through
 * that chain, runPreLaunchChecks runs five interceptors through a RealChain and can drop the
 * request.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.android.app.util.log.AppLogger
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.PageDes
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.ThirdLinkClickListenerHelper
import com.galtenor.kxqp.data.StartAppIntervalManager
import com.galtenor.kxqp.gs.acc.AccNodeStore
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.download.ValueCallback2
import com.galtenor.kxqp.gs.helper.RollBackManager
import com.galtenor.kxqp.gs.helper.SiyuHelper
import com.galtenor.kxqp.gs.helper.YkyTrackingHelper
import com.galtenor.kxqp.gs.intercept.CityBeanPageInfo
import com.galtenor.kxqp.gs.launch.AppExtraTransformer
import com.galtenor.kxqp.gs.launch.CheckApkTransformer
import com.galtenor.kxqp.gs.launch.ErrorConsumer
import com.galtenor.kxqp.gs.launch.LaunchViewModel
import com.galtenor.kxqp.gs.launch.StartAppTransformer
import com.galtenor.kxqp.gs.launch.StartConsumer
import com.galtenor.kxqp.gs.launch.function.AntiAddictionFunction
import com.galtenor.kxqp.gs.launch.function.ArchUpdateCompatFixer
import com.galtenor.kxqp.gs.launch.function.AssistanceFunction
import com.galtenor.kxqp.gs.launch.function.AutoImportWxFunction
import com.galtenor.kxqp.gs.launch.function.AwTestFunction
import com.galtenor.kxqp.gs.launch.function.CheckAppAttrsFunction
import com.galtenor.kxqp.gs.launch.function.CheckVersionFunction
import com.galtenor.kxqp.gs.launch.function.DownloadDndResConfigFunction
import com.galtenor.kxqp.gs.launch.function.HanHuaTipFunction
import com.galtenor.kxqp.gs.launch.function.HostsAndDnsRefreshFunction
import com.galtenor.kxqp.gs.launch.function.LoginGoogleGate
import com.galtenor.kxqp.gs.launch.function.LoginPackageStateFunction
import com.galtenor.kxqp.gs.launch.function.ManageExternalStorageFunction
import com.galtenor.kxqp.gs.launch.function.ObbPermissionFunction
import com.galtenor.kxqp.gs.launch.function.PassThroughFunction
import com.galtenor.kxqp.gs.launch.function.PerformanceTipFunction
import com.galtenor.kxqp.gs.launch.function.PiracyControlFunction
import com.galtenor.kxqp.gs.launch.function.ProcessConfigGate
import com.galtenor.kxqp.gs.launch.function.RiotDialogFunction
import com.galtenor.kxqp.gs.launch.function.StartPageNativeAppFunction
import com.galtenor.kxqp.gs.launch.function.VendorGameServiceFunction
import com.galtenor.kxqp.gs.launch.function.VideoTutorialFunction
import com.galtenor.kxqp.gs.launch.function.VipExpireNoticeFunction
import com.galtenor.kxqp.gs.launch.function.WaitDownloadVmPredicate
import com.galtenor.kxqp.gs.launch.function.WatchAdAccelerateFunction
import com.galtenor.kxqp.gs.launch.interceptor.GameLaunchIconInterceptor
import com.galtenor.kxqp.gs.launch.interceptor.GmsStateInterceptor
import com.galtenor.kxqp.gs.launch.interceptor.GpPromoInterceptor
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2
import com.galtenor.kxqp.gs.launch.interceptor.MainlandNativeInterceptor
import com.galtenor.kxqp.gs.launch.interceptor.RealChain
import com.galtenor.kxqp.gs.launch.interceptor.VirtualDisplayInterceptor
import com.galtenor.kxqp.gs.ui.abtestap.DownloadRedirectFunction
import com.galtenor.kxqp.gs.ui.component.launcher.GameLauncherPresenter
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds the activity, launch view model, node switch helper and page description used for each
 * click; the activity supplies strings, toasts and package manager access, and is passed to the
 * main-thread steps of the chain.
 */
class AppIconClickHelper (
    private val activity: FragmentActivity,
    private val launchViewModel: LaunchViewModel,
    private val accelerateNodeSwitchHelper: NodeSwitchHelper,
    private val pageDes: PageDes
) {

    companion object {

        private const val TAG = "AppIconClickHelper"
    }

    /**
     * Assigned from outside; while it is null, onAppIconClick passes position -1 and
     * showDownOutside false.
     */
    @JvmField
    var launcher: GameLauncherPresenter? = null

    fun onAppIconClick(appInfo: GaltenorAppInfo?, hasCheckedCpu: Boolean) {
        if (appInfo == null) {
            return
        }
        // The position becomes the request priority; -1 is used when no launcher is set.
        val findPosition = launcher?.findPosition(appInfo.appPackageName) ?: -1
        val showDownOutside = launcher?.containsApp(appInfo) ?: false
        handleIconClick(appInfo, findPosition, hasCheckedCpu, showDownOutside)
    }

    /**
     * Each guard returns before any later step runs, so a rejected click never reaches tracking,
     * reconnection or the launch chain; entries with a null or empty package name are dropped
     * first.
     */
    fun handleIconClick(appInfo: GaltenorAppInfo?, position: Int, hasCheckedCpu: Boolean, showDownOutside: Boolean) {
        AppLogger.d(TAG, "onIconItemClick:thread(${Thread.currentThread().name})")
        if (appInfo == null || StringUtils.isEmpty(appInfo.appPackageName)) {
            return
        }
        // Writes the default label into the caller's appInfo object itself, so later steps and the
        // request built below see a non-empty fromPage.
        if (StringUtils.isEmpty(appInfo.fromPage)) {
            appInfo.fromPage = "启动页"
        }
        val packageName = appInfo.appPackageName

        val startAppIntervalManager = StartAppIntervalManager.getInstance()
        // recordStart is called on both the rejected and the accepted path, so a rejected tap is
        // recorded before the toast and return.
        if (!startAppIntervalManager.canStart(packageName)) {
            startAppIntervalManager.recordStart(packageName)
            ToastUtil.showToast(activity, activity.getString(R.string.do_not_click_continuous))
            return
        }
        startAppIntervalManager.recordStart(packageName)
        // The interval check comes first, so a tap blocked here has already been recorded by
        // recordStart.
        if (RollBackManager.getInstance().isRollBackPending(packageName)) {
            ToastUtil.showToast(activity, activity.getString(R.string.cancel_updating))
            return
        }

        val ykyRecommendInfo = appInfo.getYkyRecommendInfo()
        if (ykyRecommendInfo != null) {
            YkyTrackingHelper.reportTracking(ykyRecommendInfo, 1)
        }
        //启动游戏时，查看加速是否是断开，如果是，则选择最优线路去加速。
        autoConnectIfNeeded(packageName)

        // Tracking and reconnection above have already run, so siyu entries get them too even
        // though they skip the launch chain.
        if (appInfo.siyuInfo != null) {
            // 有 siyuInfo 时交由 SiyuHelper 处理，不再走启动流程
            AppLogger.d(TAG, "onClick siyuInfo : ${appInfo.siyuInfo}")
            SiyuHelper.openSiyuPage(activity, appInfo.siyuInfo)
            return
        }

        // On API 30 (Build.VERSION_CODES.R) and later, the flag reflects whether this app may
        // request package installs; on older versions it is always true.
        val showUnknownPermission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.packageManager.canRequestPackageInstalls()
            } else {
                true
            }
        // LaunchFlags.showRiotDialog is read at click time, and the priority is the launcher
        // position or -1.
        val request2 = Interceptor2.Request2.Builder()
            .setViewModel(launchViewModel)
            .setAppInfo(appInfo)
            .setPriority(position)
            .setShowRiotDialog(LaunchFlags.showRiotDialog)
            .setShowUnknownPermission(showUnknownPermission)
            .setHasCheckedCpu(hasCheckedCpu)
            .setShowDownOutside(showDownOutside)
            .build()

        //第三方链接点击回调，交给拦截器链使用
        val downloadHelper = ThirdLinkClickListenerHelper.getThirdLinkCallback(activity)
        // just emits one request and then completes, so every operator below handles at most that
        // single item. takeWhile ends the stream without emitting if WaitDownloadVmPredicate
        // rejects it. skipWhile drops the request when runPreLaunchChecks returns true, so nothing
        // after it runs. Each observeOn moves the steps after it to its scheduler: steps up to
        // HanHuaTipFunction run on the thread that called handleIconClick, and the next block runs
        // on io. AssistanceFunction through ManageExternalStorageFunction run on the main thread,
        // and the rest run on io. Moving a step across an observeOn changes its thread.
        Observable.just(request2)
            .takeWhile(WaitDownloadVmPredicate())
            .flatMap(PiracyControlFunction())
            .flatMap(LoginGoogleGate())
            .flatMap(VideoTutorialFunction())
            .flatMap(ProcessConfigGate)
            .flatMap(HanHuaTipFunction())
            //处理耗时操作前切换线程
            .observeOn(Schedulers.io())
            .flatMap(PerformanceTipFunction())
            .flatMap(CheckAppAttrsFunction())
            .flatMap(AntiAddictionFunction())
            .flatMap(PassThroughFunction())
            .flatMap(DownloadRedirectFunction())
            .flatMap(DownloadDndResConfigFunction())
            .compose(AppExtraTransformer())
            .flatMap(AwTestFunction())
            .flatMap(HostsAndDnsRefreshFunction())
            .flatMap(VipExpireNoticeFunction())
            .flatMap(StartPageNativeAppFunction())

            //经过拦截器链的操作后，执行下一个任务
            .skipWhile { request -> runPreLaunchChecks(this, downloadHelper, request) }

            //后续不走拦截器，直接进行操作
            .flatMap(WatchAdAccelerateFunction())
            .flatMap(VendorGameServiceFunction())
            .flatMap(LoginPackageStateFunction())
            .flatMap(AutoImportWxFunction())
            //切换到主线程
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(AssistanceFunction())
            .flatMap(ObbPermissionFunction(activity))
            .flatMap(ArchUpdateCompatFixer(activity))
            .flatMap(ManageExternalStorageFunction(activity))
            //切换到 io 线程
            .observeOn(Schedulers.io())
            .flatMap(CheckVersionFunction())
            .flatMap(RiotDialogFunction())
            .compose(CheckApkTransformer())
            .compose(StartAppTransformer())
            .subscribe(StartConsumer(), ErrorConsumer())
    }

    /**
     * 执行启动前的拦截器检查链，返回 true 时跳过本次启动请求
     */
    private fun runPreLaunchChecks(
        helper: AppIconClickHelper,
        downloadHelper: ValueCallback2<*>,
        request: Interceptor2.Request2
    ): Boolean {
        // The first interceptor receives a copy() of this helper's pageDes and the third-party
        // link callback fetched in handleIconClick.
        val virtualInterceptor = VirtualDisplayInterceptor()
        virtualInterceptor.setPageDes(helper.pageDes.copy())
        virtualInterceptor.setDownloadHelper(downloadHelper)

        // A fresh list and fresh interceptors are created for every request; the chain is started
        // at index 0 of this list with the same request.
        val interceptors = ArrayList<Interceptor2<*>>()
        interceptors.add(virtualInterceptor)
        interceptors.add(GameLaunchIconInterceptor())
        interceptors.add(GpPromoInterceptor())
        interceptors.add(MainlandNativeInterceptor())
        interceptors.add(GmsStateInterceptor())
        // The Boolean from proceed is returned unchanged, so true makes the calling skipWhile drop
        // the request.
        return RealChain(interceptors, 0, request).proceed(request)
    }

    /**
     * Reconnects only when the game is marked disconnected and a different package was saved as
     * the disconnected one. Example: the flag is true and "a.pkg" is saved; tapping "b.pkg"
     * switches to the optimal node and clears the saved value, while tapping "a.pkg" returns and
     * leaves it saved.
     */
    private fun autoConnectIfNeeded(appPackage: String) {
        val sharedPrefs = SharedPrefsHelper.open(activity, "sp_total_info")
        var disconnect = sharedPrefs.getBoolean("sp_disconnectioin", false)
        // 由 ab 配置决定断连状态的来源
        if (AbTestConfig.isAccNodeStoreEnabled()) {
            // With the ab switch on, the per-package AccNodeStore result fully replaces the
            // shared-preference flag read above.
            disconnect = AccNodeStore.isDisAccGame(appPackage)
        }
        AppLogger.d(TAG, "autoConnectIfNeeded:disconnect($disconnect), appInfo($appPackage)")
        if (!disconnect) {
            return
        }
        val disconnectPkg = sharedPrefs.getString("sp_disconnectioin_for_game_pkg", null)
        AppLogger.d(TAG, "autoConnectIfNeeded: disconnectPkg($disconnectPkg)")
        // A null or blank saved package means there is nothing to reconnect.
        if (disconnectPkg.isNullOrBlank()) {
            return
        }
        if (disconnectPkg == appPackage) {
            return
        }
        // 由 ab 配置决定切换线路的方式
        if (AbTestConfig.isAccNodeStoreEnabled()) {
            // Both branches switch index 0 to the same placeholder city with id "optimal" and type
            // and group -1; the ab switch only decides whether the package and start-page info are
            // passed as well.
            accelerateNodeSwitchHelper.switchCityWithPage(0, CityBean().apply {
                id = "optimal"
                name = activity.getString(R.string.optimal_node)
                type = -1
                group = -1
            }, null, appPackage, CityBeanPageInfo.FACTORY.startPageInfo())
        } else {
            accelerateNodeSwitchHelper.switchCity(0, CityBean().apply {
                id = "optimal"
                name = activity.getString(R.string.optimal_node)
                type = -1
                group = -1
            })
        }
        // Clearing the saved package after switching makes later taps return at the blank check
        // above unless it is saved again.
        sharedPrefs.remove("sp_disconnectioin_for_game_pkg")
    }
}
