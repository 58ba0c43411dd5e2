/*
 * Activity that runs a chain of dialog nodes over one shared DialogRequest. In onCreate it builds
 * the request from the intent's package name, the current time, that package's stored launch time,
 * its own tracker bus and its disposables. It then adds the nodes in order; the last one finishes
 * the activity when the chain reaches it. Each resume schedules the chain to proceed after 500 ms,
 * and pause cancels any run still pending.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.base.BaseActivity
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain
import com.galtenor.kxqp.gs.ui.home.chain.ChainNode
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.AfterGameDialogHelper
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.AfterGameStepTwo
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.CheckBuyGAccountDialogNode
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.DialogRequest
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.FeatureTagDialog
import com.galtenor.kxqp.gs.ui.home.dailogaftergame.SYLuckyDrawDialog
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import io.reactivex.disposables.CompositeDisposable

/**
 * 游戏启动结束后弹出的弹窗
 */
class GameEndDialogActivity : BaseActivity() {
    lateinit var request: DialogRequest
    private var trackerBus = ViewTrackerRxBus()
    private var disposables: CompositeDisposable = CompositeDisposable()
    private val handler = Handler(Looper.getMainLooper())
    private val requestChain = InterceptorChain<DialogRequest>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_end_dialog)
        // A missing extra falls back to an empty name, which is then also used as the preference
        // key.
        val pkg = intent.getStringExtra("pkg") ?: ""
        request = DialogRequest()
                .withActivity(this)
                .withCurrentTime(System.currentTimeMillis())
                .withLastRunApp(pkg)
                .withAppLaunchTime(SharedPrefsHelper.open(this, "sp_app_launch_time")
                        .getLong(pkg, System.currentTimeMillis()))
                .withViewTrackerRxBus(trackerBus)
                .withCompositeDisposable(disposables)

        requestChain.addNode(CheckBuyGAccountDialogNode())
        requestChain.addNode(AfterGameStepTwo())
        requestChain.addNode(FeatureTagDialog())
        requestChain.addNode(SYLuckyDrawDialog())
        requestChain.addNode(AfterGameDialogHelper.createNode())
        // Terminal node: reaching it closes this activity instead of passing the request on.
        requestChain.addNode(object : ChainNode<DialogRequest> {
            override fun intercept(chain: InterceptorChain<DialogRequest>, request: DialogRequest) {
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume with the same request, so coming back to this activity proceeds the
        // chain again.
        handler.postDelayed(Runnable { requestChain.proceed(request) }, 500)
    }

    override fun onPause() {
        super.onPause()
        // Clearing all callbacks cancels a proceed that has not yet fired when the activity pauses
        // within the 500 ms.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        // Tells trackers listening on this bus that the screen gained focus, and onStop posts the
        // matching loss.
        trackerBus.post(ViewTrackerHolder.ViewTrackFocus(true))
    }

    override fun onStop() {
        super.onStop()
        trackerBus.post(ViewTrackerHolder.ViewTrackFocus(false))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every subscription the nodes added to the shared CompositeDisposable; under
        // RxJava rules, anything added afterwards is disposed at once.
        disposables.dispose()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun singleClick(v: View) {
        
    }
}
