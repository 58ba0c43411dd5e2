/*
 * Runs a chain of dialogs when the app comes back to the foreground after a game was launched. A
 * ProcessLifecycleOwner observer sees ON_START; if currentPkg was set and dialogs are enabled, it
 * builds an InterceptorChain of six dialog nodes plus a DialogRequest carrying the launch time and
 * package. After 500 ms the request goes to the top activity, found by reflection. A
 * per-activity-class ActivityLifecycleObserver then runs the chain on each ON_RESUME until its
 * appended last node is reached.
 */
package com.galtenor.kxqp.community.helper

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.galtenor.kxqp.community.widgets.dialog.ActivityDialogNode
import com.galtenor.kxqp.gs.out.PluginDialogActivity
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.AfterGameDialogHelper
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.AfterGameStepTwo
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.CheckBuyGAccountDialogNode
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.DialogRequest
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.FeatureTagDialog
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.FlexRequestInterceptorNode
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.SYLuckyDrawDialog
import com.galtenor.kxqp.gs.update.ActivityPluginGPUpdate
import com.galtenor.kxqp.gs.update.ActivityPluginUpdate
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.zero.support.core.AppContext
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.JvmStatic

@SuppressLint("StaticFieldLeak")
object GameEndDialogHelper : LifecycleEventObserver {
    private var launchTime: Long = 0
    private var backFromGame = false
    /**
     * Every delayed step is posted here, both the 500 ms start and the 1000 ms retries, so
     * lifecycle observers are added and the chain runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * setDialogEnabled(false) suppresses the dialog for the next foreground only, because
     * onAppForeground sets this back to true after each check.
     */
    @Volatile
    private var dialogEnabled = true

    /**
     * This is the package of the last launched game. A non-empty value at the next process
     * ON_START marks a return from that game, and onAppForeground clears it after the check.
     */
    @Volatile
    var currentPkg: String = ""

    init {
        // Registration is posted to the main thread because LifecycleRegistry accepts observers
        // only there.
        ThreadPool.mainThread {
            initProcessObserver()
        }
    }

    private fun initProcessObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun setDialogEnabled(enabled: Boolean) {
        dialogEnabled = enabled
    }

    @JvmStatic
    fun setLaunchTime(pkg: String?, launchTime: Long) {
        // The pkg argument is not used. A single launch time is kept for whichever check comes
        // next, and showEndGameDialog resets it to 0 after reading it.
        this.launchTime = launchTime
    }

    @JvmStatic
    fun hasCurrentPkg() = currentPkg.isNotBlank()

    private fun onAppForeground() {
        LogUtil2.d("GameEndHelper", "onAppForeground:pkg=$currentPkg")
        // backFromGame must be computed, and the check must read currentPkg, before currentPkg is
        // cleared below, so these steps have to stay in this order.
        backFromGame = !StringUtils.isEmpty(currentPkg)
        checkBackFromGame()
        currentPkg = ""
        dialogEnabled = true
    }

    private fun onAppBackground() {
        LogUtil2.d("GameEndHelper", "onAppBackground: ")
        backFromGame = false
    }

    private fun isPluginUpdateActivity() = getTopActivity().let {
        it != null &&
                (it is ActivityPluginUpdate || it is ActivityPluginGPUpdate || it is PluginDialogActivity)
    }

    // Reads the top activity from the host application through reflection
    private fun getTopActivity(): FragmentActivity? {
        try {
            val appClass = Class.forName("com.galtenor.kxqp.KXQPApplication")
            val application = AppContext.getApplication()
            // Only an exact class match passes, so a subclass of the application class yields
            // null, as does any reflection failure caught below.
            if (application.javaClass == appClass) {
                val topActivity = appClass.getDeclaredMethod("getTopActivity").invoke(application)
                Log.d("GameEndHelper", "currentPage: " + topActivity.javaClass.name)
                if (topActivity is FragmentActivity) {
                    return topActivity
                }
            }
        } catch (e: Throwable) {
        }
        return null
    }

    private fun checkBackFromGame() {
        LogUtil2.d("GameEndHelper", "check: backFromGame = $backFromGame")
        // A plugin-update screen on top suppresses the dialog, but a null top activity does not.
        if (backFromGame && dialogEnabled && !isPluginUpdateActivity()) {
            LogUtil2.d("GameEndHelper", "check: backFromGame,pkg=$currentPkg")
            showEndGameDialog(currentPkg)
        }
    }

    private fun showEndGameDialog(pkg: String) {
        val dialogChain = InterceptorChain<DialogRequest>()
        dialogChain
                .addNode(ActivityDialogNode()) //拦截请求活动窗
                .addNode(CheckBuyGAccountDialogNode())
                .addNode(AfterGameStepTwo())
                .addNode(FeatureTagDialog())
                .addNode(SYLuckyDrawDialog())
                .addNode(AfterGameDialogHelper())
        // A stored launch time below 30 counts as unset, so the per-package value from
        // sp_app_launch_time is used instead. If nothing is stored there, the current time is
        // taken, which makes the launch time and the current time almost equal.
        var launchTime = this.launchTime
        if (launchTime < 30) {
            val sp = SharedPrefsHelper.open(AppContext.getApplication(), "sp_app_launch_time")
            launchTime = sp.getLong(pkg, System.currentTimeMillis())
        }
        // This reset means a later foreground with no new setLaunchTime call falls back to the
        // stored value and does not reuse this one.
        this.launchTime = 0L
        val dialogRequest = DialogRequest()
                .withCurrentTime(System.currentTimeMillis())
                .withAppLaunchTime(launchTime)
                .withLastRunApp(pkg)
        mainHandler.postDelayed({ proceedDialogChain(dialogChain, dialogRequest) }, 500)
    }

    private fun proceedDialogChain(dialogChain: InterceptorChain<DialogRequest>, dialogRequest: DialogRequest) {
        findActivityToProceed(dialogChain, dialogRequest, 0)
    }

    private fun findActivityToProceed(dialogChain: InterceptorChain<DialogRequest>, dialogRequest: DialogRequest, attempt: Int) {
        val topActivity: FragmentActivity? = getTopActivity()
        Log.d("GameEndHelper", "findActivityToProceed,topActivity=$topActivity,isFinishing=${topActivity?.isFinishing},index=$attempt")
        if (topActivity != null) {
            if (topActivity.isFinishing) {
                // A finishing top activity is retried every 1000 ms. Attempts 0 to 2 reschedule,
                // giving at most three retries, after which the request is dropped. A null top
                // activity is dropped at once.
                if (attempt <= 2) {
                    mainHandler.postDelayed({ retryFindActivity(dialogChain, dialogRequest, attempt) }, 1000)
                }
                return
            }

            // Observers are keyed by activity class name. A second request for the same class
            // reuses the existing observer, replacing its chain and request and clearing
            // proceedResult; proceed() later attaches the new chain.
            val activityLifecycleObserver = observers.getOrPut(topActivity.javaClass.name){
                ActivityLifecycleObserver(dialogChain, dialogRequest)
                }
            activityLifecycleObserver.let {
                it.dialogChain = dialogChain
                it.dialogRequest = dialogRequest
                it.proceedResult = false

                Log.d("GameEndHelper", "findActivityToProceed: activity=" + topActivity + ",state=" + topActivity.lifecycle.currentState)
                // If the activity is already resumed, a newly added observer gets ON_RESUME
                // replayed at once and runs the chain right away. If this observer is already
                // registered on this activity, the call does nothing and the new request waits for
                // the next ON_RESUME.
                topActivity.lifecycle.addObserver(it)
            }

        }
    }

    private fun retryFindActivity(dialogChain: InterceptorChain<DialogRequest>, dialogRequest: DialogRequest, attempt: Int) {
        findActivityToProceed(dialogChain, dialogRequest, attempt + 1)
    }

    /**
     * Holds at most one observer per activity class name. An entry leaves on ON_DESTROY, or on the
     * first event after its chain reached the last node.
     */
    private var observers: MutableMap<String, ActivityLifecycleObserver> = LinkedHashMap()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> onAppForeground()
            Lifecycle.Event.ON_STOP -> onAppBackground()
            else -> Unit
        }
    }

    /**
     * Ties one activity's lifecycle to the dialog chain: it runs the chain on each ON_RESUME,
     * forwards focus changes to the request's view-tracker bus, and unregisters once the chain's
     * last node has run.
     */
    class ActivityLifecycleObserver(chain: InterceptorChain<DialogRequest>, request: DialogRequest) : LifecycleEventObserver {
        var dialogChain: InterceptorChain<DialogRequest>
        var dialogRequest: DialogRequest
        private val viewTrackerBus = ViewTrackerRxBus()
        private val disposables = CompositeDisposable()
        var proceedResult = false
        /**
         * These record which chain and request are already wired up, so attach() adds the last
         * node and the bus and disposables only once each, even though it runs in init and in
         * every proceed().
         */
        private var attachedChain: InterceptorChain<DialogRequest>? = null
        private var attachedRequest: DialogRequest? = null

        init {
            dialogChain = chain
            dialogRequest = request
            attach()
        }

        private fun attach() {
            if (attachedRequest !== dialogRequest) {
                attachedRequest = dialogRequest
                dialogRequest.withViewTrackerRxBus(viewTrackerBus).withCompositeDisposable(disposables)
            }
            if (attachedChain === dialogChain) return
            attachedChain = dialogChain
            dialogChain.addNode(object : FlexRequestInterceptorNode() {
                override fun handle(chain: InterceptorChain<DialogRequest>, request: DialogRequest) {
                    // This is set only when the chain hands the request on to this appended node.
                    // The flag makes the next lifecycle event unregister the observer.
                    proceedResult = true
                }

                override fun getName(): String = "EndGameLastNode"
            })
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            LogUtil2.d("GameEndHelper", "source = $source,event = $event,proceedResult=$proceedResult")
            // Completion is checked before the event itself, so the event after a completed run is
            // only used to unregister and is not handled.
            if (proceedResult) {
                source.lifecycle.removeObserver(this)
                GameEndDialogHelper.observers.values.remove(this)
                return
            }
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    // The cast holds because findActivityToProceed registers this observer only on
                    // FragmentActivity instances.
                    proceed(source as FragmentActivity)
                    viewTrackerBus.post(ViewTrackerHolder.ViewTrackFocus(true))
                }

                Lifecycle.Event.ON_PAUSE -> {
                    viewTrackerBus.post(ViewTrackerHolder.ViewTrackFocus(false))
                }

                Lifecycle.Event.ON_DESTROY -> {
                    source.lifecycle.removeObserver(this)
                    GameEndDialogHelper.observers.values.remove(this)
                    // Disposing makes the composite unusable. The observer has already left the
                    // map, so a later request builds a new one.
                    disposables.dispose()
                }

                else -> Unit
            }
        }

        fun proceed(activity: FragmentActivity) {
            attach()
            dialogRequest.withActivity(activity)
            Log.d("GameEndHelper", "ActivityLifecycleObserver/proceed  begin,chainSize = ${dialogChain.size()},source=$activity")
            // The flag is cleared so that only this run can mark completion. Each ON_RESUME
            // repeats the run until one reaches the last node.
            proceedResult = false
            dialogChain.reset()
            dialogChain.proceed(dialogRequest)
        }
    }
}
