/*
 * Listens for in-app local broadcasts about plugin downloads and passes them to an activity-scoped
 * GoogleServiceViewModel. Progress updates also go to a DownPluginTipsManager when one has been
 * set. The helper has to be added as a lifecycle observer: ON_CREATE registers the receiver with
 * LocalBroadcastManager, and ON_DESTROY unregisters the same lazily built instance. Progress
 * broadcasts carry bytes received, total size and an index, and state broadcasts carry a state
 * code and an index. Both kinds are read from an inner bundle extra named "bundle".
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.gs.ui.home.GoogleServiceViewModel
import com.galtenor.kxqp.gs.ui.launch.DownPluginTipsManager

class GmsProgressReceiverHelper constructor(
    private val activity: FragmentActivity
) : LifecycleEventObserver {

    companion object {
        private const val TAG = "GmsProgressReceiver"
    }

    private var fragment: Fragment? = null

    constructor(fragment: Fragment) : this(fragment.requireActivity()) {
        this.fragment = fragment
    }

    /**
     * The view model is scoped to the activity, so any fragment of the same activity that asks for
     * GoogleServiceViewModel gets this instance and sees the updates pushed here.
     */
    private val googleServiceViewModel = ViewModelProviders.of(activity)[GoogleServiceViewModel::class.java]

    private var downPluginTipsManager: DownPluginTipsManager? = null

    /**
     * This can be called at any time. Progress that arrives before it is set reaches only the view
     * model, and state broadcasts never reach the tips manager.
     */
    fun setDownPluginTipsManager(downPluginTipsManager: DownPluginTipsManager) {
        this.downPluginTipsManager = downPluginTipsManager
    }

    /**
     * The receiver is built on first use and then reused, which unregisterReceiver depends on
     * because LocalBroadcastManager matches receivers by instance. NONE is enough because
     * lifecycle callbacks arrive on the main thread.
     */
    private val receiver by lazy(LazyThreadSafetyMode.NONE) {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A broadcast without the bundle extra is ignored, and any key missing inside the
                // bundle reads as 0.
                val bundle = intent.getBundleExtra("bundle") ?: return

                when (intent.action) {
                    "${activity.packageName}.action.plugin.progress" -> {
                        val currentPro = bundle.getLong("currentPro")
                        val fileSize = bundle.getLong("size")
                        val index = bundle.getInt("index")
                        val logLine = "onReceive progress currentPro: $currentPro fileSize: $fileSize index: $index"
                        AppLogger.d(TAG, "DOWNLOADER $logLine")
                        googleServiceViewModel.onDownloadProgressChange(index, fileSize, currentPro)
                        downPluginTipsManager?.recordProgress(index, fileSize, currentPro)
                    }
                    "${activity.packageName}.action.plugin.state" -> {
                        val state = bundle.getInt("state")
                        val index = bundle.getInt("index")
                        val logLine = "onReceive state state: $state index: $index"
                        Log.d(TAG, "DOWNLOADER $logLine")
                        Log.d(TAG, "gmsDownloadStateChanged:thread(${Thread.currentThread().name})")
                        googleServiceViewModel.downloadStateChange(index, state)
                    }
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    private fun registerReceiver() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            receiver,
            IntentFilter().apply {
                addAction("${activity.packageName}.action.plugin.state")
                addAction("${activity.packageName}.action.plugin.progress")
            }
        )
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(activity)
            .unregisterReceiver(receiver)
    }
}
