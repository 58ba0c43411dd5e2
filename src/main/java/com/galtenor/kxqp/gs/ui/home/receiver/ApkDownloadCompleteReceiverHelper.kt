/*
 * Registers one ApkDownloadCompleteReceiver on ON_CREATE for two sources: the system
 * download-complete broadcast through the activity, and a local download-state broadcast whose
 * action is the app's package name plus a fixed suffix. Both registrations are removed on
 * ON_DESTROY. The receiver is built lazily with two caller package names, the activity's own and
 * the one reported by ArchCompatManager.
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.app.DownloadManager
import android.content.IntentFilter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galtenor.kxqp.gs.receiver.ApkDownloadCompleteReceiver
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager

/**
 * Describe 监听 APK 下载完成广播的辅助类
 */
class ApkDownloadCompleteReceiverHelper(private val activity: FragmentActivity) :
    LifecycleEventObserver {

    private var fragment: Fragment? = null

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached.
     */
    constructor(fragment: Fragment) : this(fragment.requireActivity()) {
        this.fragment = fragment
    }

    /**
     * A single lazy instance is shared by both registrations, so each unregister call targets the
     * object that was registered.
     */
    private val receiver by lazy(LazyThreadSafetyMode.NONE) {
        val callerPkgList = ArrayList<String?>().apply {
            add(activity.packageName)
            add(
                ArchCompatManager.getInstance(activity).processPackageName
            )
        }
        ApkDownloadCompleteReceiver(callerPkgList)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    /**
     * 注册广播
     */
    private fun registerReceiver() {
        //注册接收下载完成广播
        activity.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        //下载状态通知
        LocalBroadcastManager.getInstance(activity).registerReceiver(
            receiver,
            IntentFilter(activity.packageName + ".download.notify.state")
        )
    }

    /**
     * 注销广播
     */
    private fun unregisterReceiver() {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. This call therefore relies on ON_CREATE having registered it first.
        activity.unregisterReceiver(receiver)
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
    }

    companion object
}
