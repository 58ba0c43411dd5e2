/*
 * Tracks a mini game's download inside the acceleration screen and drives its progress display,
 * its acceleration request and its post-install state, but only when ABINHelper.isEnabled() is
 * true at construction. The init block registers the helper as a lifecycle observer and observes
 * the app record, sending each update through updateGameData. That method starts acceleration
 * once, shows and persists progress, and switches the screen over on install. A main-looper
 * Handler counts the shown progress from 91 to 99 once the monitor reports 90, progress is stored
 * per package in the "sp_config" preferences so it outlives the screen, and onDestroy clears the
 * handler, the subscriptions and the flags.
 */
package com.galtenor.kxqp.gs.ab.abContent

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.exchange.ABINHelper
import com.galtenor.kxqp.gs.launch.LaunchViewModel
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateActivity
import com.galtenor.kxqp.gs.util.GlideUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import acceleration.StartRequestMapper
import com.zero.support.core.AppContext
import appdata.AppInfoRepository
import channel.ChannelRepository
import eventbus.AppEventBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.android.app.util.log.AppLogger
import minigame.ProgressMonitor
import startchain.StartRequest
import startoption.StartOption

class ABIAGameHelper(var appInfo: GaltenorAppInfo,
    val activity: AccelerateActivity,
    private val launchViewModel: LaunchViewModel
) : DefaultLifecycleObserver {

    /**
     * Set once the installed state has been handled in updateGameData, so the activity is notified
     * only one time; onDestroy resets it.
     */
    @JvmField
    public var accelerationStarted = false
    /**
     * Looked up on first access and then cached, a null result included, so the first access must
     * come after the activity's layout is set.
     */
    val progressText: TextView? by lazy {
        activity.findViewById<TextView>(R.id.tv_progress)
    }
    val speedUpStatusText: TextView? by lazy {
        activity.findViewById<TextView>(R.id.tv_speed_up_status)
    }

    /**
     * Captured once in init and left null when the feature is disabled, in which case loadBlurIcon
     * always returns false.
     */
    private var iconPath: String? = null
    private var disposables: CompositeDisposable? = null

    /**
     * True only for a mini game that is not installed and whose downloadStatus is neither 1 nor 8.
     * startAccelerate does nothing unless it is set, and updateGameData clears it after the first
     * request so acceleration runs once.
     */
    @JvmField
    public var needProxy = false

    private var progressHandler: Handler? = null

    init {
        if (ABINHelper.isEnabled()) {
            activity.lifecycle.addObserver(this)
            disposables = CompositeDisposable()
            iconPath = appInfo.getIconPath()
            AppLogger.i("ABIAGameHelper", "init: appInfo.isMiniGame=${appInfo.isMiniGame
            },  appInfo.isInstalled=${appInfo.isInstalled}  httpIconPath=$iconPath")
            if (appInfo.isMiniGame && !appInfo.isInstalled) {
                needProxy = appInfo.downloadStatus != 1 &&
                        appInfo.downloadStatus != 8
                // Each emission of this package's record, bound to the activity's lifecycle, goes
                // through updateGameData.
                AppInfoRepository.getInstance(activity).observeApp(appInfo.appPackageName)
                    .observe(activity) { newest ->
                        updateGameData(this, newest)
                    }
            }
            // Each what == 1 message shows and saves arg1, then posts arg1 + 1 one second later,
            // and stops after 99. Starting from 91 (sendNearlyDoneMessage), it shows 91, 92 and so
            // on up to 99, about one second apart.
            progressHandler = Handler(Looper.getMainLooper(), Handler.Callback {
                if (it.what == 1) {
                    val progress = it.arg1
                    AppLogger.d("ABINHelper", "receive progress is $progress")
                    findProgressView(this)?.text = progress.toString()
                    saveProgress(appInfo.appPackageName, progress)
                    if (progress == 99) {
                        return@Callback true
                    } else {
                        val msg = Message.obtain()
                        msg.what = 1
                        msg.arg1 = progress + 1
                        getHandlerOf(this)?.sendMessageDelayed(msg, 1000L)
                    }
                }
                return@Callback true
            })
            // Held in disposables so that onDestroy ends the subscription.
            disposables?.add(AppEventBus.getInstance()
                .toObservable(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onStringEvent(it)
                })

        }
    }

    @SuppressLint("CheckResult")
    public fun startAccelerate() {
        //开始加速发起请求
        AppLogger.e("ABIAGameHelper", "accAppInfo: 开始加速 = ${appInfo.appPackageName}" +
                "  needProxy = $needProxy")
        // Returns for installed or already downloaded mini games, and whenever the feature is
        // disabled, since needProxy then stays false.
        if (!needProxy) {
            return
        }
        val extraBean = AppInfoRepository.getInstance(activity).getExtraBean(appInfo.appPackageName)
        val builder = StartRequest.StartRequestBuilder.Builder()
            .setLaunchViewModel(launchViewModel)
            .setAppInfo(appInfo)
            .setPosition(appInfo.position)
            .setStartOption(StartOption.DEFAULT)
            .setExtraBean(extraBean)
        val request = builder.build()
        // skipWhile drops the request when the predicate's start chain returns true, so
        // StartRequestMapper only runs when the chain returns false. Both steps run on the io
        // scheduler, and the outcome is only logged.
        Observable
            .just(request)
            .skipWhile(AccAppInfoPredicate(request))
            .flatMap(StartRequestMapper(false))
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                onAccelerateSuccess(it)
            }, {
                onAccelerateError(it)
            })
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        needProxy = false
        accelerationStarted = false
        // Passing null removes every pending message, which ends any 91 to 99 countdown so it
        // cannot touch views after destruction.
        progressHandler?.removeCallbacksAndMessages(null)
        disposables?.dispose()
        ProgressMonitor.reset()
        AppLogger.e("ABINHelper", "ABIAGameHelper =onDestroy=")
    }

    override fun onPause(owner: LifecycleOwner) {

    }


    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onStart(owner: LifecycleOwner) {

    }

    override fun onStop(owner: LifecycleOwner) {

    }

    /**
     * Returns true when the feature is disabled. Otherwise it is true if buttonStatus is not 9, or
     * if the app is installed with downloadStatus 1 or 8. For example, buttonStatus 9, installed,
     * downloadStatus 8 gives true, while buttonStatus 9 and not installed gives false.
     */
    fun canStartApp(): Boolean {
        if (!ABINHelper.isEnabled()) {
            return true
        }
        val normalGame = appInfo.buttonStatus != 9
        val minGameInstalled = appInfo.isInstalled && (appInfo.downloadStatus
                == 1 ||
                appInfo.downloadStatus == 8)
        AppLogger.i("ABIAGameHelper", "canStartApp:normalGame=${normalGame}" +
                ",  minGameInstalled=$minGameInstalled" +
                ",  name=${appInfo.appName}, buttonStatus=${appInfo.buttonStatus}" +
                ",isInstalled= ${appInfo.isInstalled}" +
                ",downloadStatus= ${appInfo.downloadStatus},buttonStatus=${appInfo.buttonStatus}" +
                ", gameType=${appInfo.gameType}")
        return normalGame || minGameInstalled
    }

    /**
     * Starts a load only for a mini game whose cached icon path begins with "http", and then
     * returns true. A false result lets the caller use another icon source; the blurring itself
     * happens in ImageBlurListener.
     */
    public fun loadBlurIcon(
        appInfo: GaltenorAppInfo?,
        imageView: ImageView?,
        mViewBlur: View
    ): Boolean {
        if (appInfo != null && imageView != null && appInfo.isMiniGame) {
            if (!iconPath.isNullOrEmpty() && iconPath!!.startsWith("http")) {
                GlideUtil.setImageDrawable(activity, iconPath!!, imageView,
                    ImageBlurListener(imageView, mViewBlur, this));
                return true;
            }
        }
        return false
    }

    fun clearState() {

    }

    /**
     * Shows the saved value, or 0 if there is none, without waiting for the next update; skipped
     * when the feature is off or the view is absent.
     */
    public fun updateProgressFromCache(packageName: String?) {
        if (!ABINHelper.isEnabled() || progressText == null) {
            return
        }
        progressText!!.text = getProgress(packageName).toString()
    }

    companion object {

        fun getProgress(packageName: String?): Int {
            // getProgress, clearProgress and saveProgress all use this key format. A null package
            // gives "mini_game_progress_", which every null caller shares.
            val key = String.format("mini_game_progress_%s", packageName ?: "")
            return SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config")
                .getInt(key, 0)
        }

        /**
         * Clears only when the feature is enabled, whereas saveProgress writes either way.
         */
        fun clearProgress(packageName: String?) {
            if (ABINHelper.isEnabled()) {
                val key = String.format("mini_game_progress_%s", packageName ?: "")
                SharedPrefsHelper.getInstance(AppContext.getContext(), "sp_config")
                    .remove(key)
            }
        }

        fun saveProgress(packageName: String?, progress: Int) {
            val key = String.format("mini_game_progress_%s", packageName ?: "")
            SharedPrefsHelper.getInstance(AppContext.getContext(),
                    "sp_config")
                .putInt(key, progress)
        }

        private fun updateGameData(
            helper: ABIAGameHelper,
            appInfo: GaltenorAppInfo?
        ) {
            if (appInfo == null) {
                return
            }
            helper.activity.updateAppInfo(appInfo)
            AppLogger.i(
                "ABIAGameHelper", "updateGameData:downloadProgress= ${appInfo.downProgress},  " +
                        "downloadStatus=${appInfo.downloadStatus},  appName=${appInfo.appName}, " +
                        "downloadSubStatus=${appInfo.downloadSubStatus}  needProxy=${helper.needProxy} " +
                        ", install=${appInfo.isInstalled} "
            )
            // startAccelerate is called before needProxy is cleared because it returns early once
            // needProxy is false; reversing the order would skip the request.
            if (appInfo.downProgress > 0 && helper.needProxy) {
                helper.startAccelerate()
                helper.needProxy = false
            }
            if (appInfo.isInstalled) {
                // Falls back to the choose-channel text when no city is found for the game type.
                helper.speedUpStatusText?.setText(
                    ChannelRepository
                        .findCity(helper.appInfo.gameType)
                        ?.let {
                            if (it.isVipType) {
                                R.string.speed_up_status_enter_channel_vip
                            } else {
                                R.string.speed_up_status_choose_channel
                            }
                        } ?: R.string.speed_up_status_choose_channel)

                // Guarded by accelerationStarted, so repeated installed updates notify the
                // activity, stop the countdown and clear stored progress just once.
                if (!helper.accelerationStarted) {
                    helper.accelerationStarted = true
                    helper.activity.onMiniGameInstalled()
                    helper.progressHandler?.removeMessages(1)
                    clearProgress(helper.appInfo.appPackageName)
                }
            } else {
                var progress = ProgressMonitor.getProgress(appInfo)
                AppLogger.e(
                    "ABINHelper", "progress==" + progress.toString() + " package=" + appInfo.appPackageName +
                            "  progress=" + appInfo.processProgress
                );
                // At 90, a countdown starts only if no what == 1 message is already pending, so
                // repeated 90 reports do not start parallel counters. At -1 the display stays as
                // it is, and any other value is shown and saved.
                when (progress) {
                    90 -> {
                        if (helper.progressHandler?.hasMessages(1) != true) {
                            helper.sendNearlyDoneMessage()
                        }
                    }
                    -1 -> {

                    }
                    else -> {
                        helper.progressText?.text = progress.toString()
                        saveProgress(helper.appInfo.appPackageName, progress)
                    }
                }
            }
        }

        private fun onStringEvent(event: String) {
        }

        /**
         * 调用加速成功
         */
        private fun onAccelerateSuccess(builder: StartRequest.StartRequestBuilder) {
            AppLogger.e("ABIAGameHelper", "accAppInfo: success ")
        }

        /**
         * 调用加速失败
         */
        private fun onAccelerateError(throwable: Throwable) {
            AppLogger.e("ABIAGameHelper", "accAppInfo: failed = ${throwable.message}")
        }

        /**
         * These two read the instance's members for the handler callback built in init.
         */
        private fun findProgressView(helper: ABIAGameHelper) = helper.progressText

        private fun getHandlerOf(helper: ABIAGameHelper) = helper.progressHandler

    }

    /**
     * Posts the first countdown step, 91, after one second; the handler then carries on up to 99.
     */
    public fun sendNearlyDoneMessage() {
        val msg = Message.obtain()
        msg.what = 1
        msg.arg1 = 91
        progressHandler?.sendMessageDelayed(msg, 1000L)
    }
}
