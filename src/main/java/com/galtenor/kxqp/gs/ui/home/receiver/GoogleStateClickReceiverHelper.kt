package com.galtenor.kxqp.gs.ui.home.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.galtenor.kxqp.gs.ui.home.presenter.PluginPresenter

/**
 * A tap on the Google services dialog's switch word (GoogleStateDialog) arrives as the package
 * name joined to "GoogleStateDialog.click" and does what the plugin card's own switch does.
 */
class GoogleStateClickReceiverHelper(
    private val activity: FragmentActivity,
    private val pluginPresenter: PluginPresenter
) : LifecycleEventObserver {

    private val receiver by lazy(LazyThreadSafetyMode.NONE) {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                pluginPresenter.onSwitchClick()
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> ContextCompat.registerReceiver(activity, receiver,
                IntentFilter("${activity.packageName}GoogleStateDialog.click"), ContextCompat.RECEIVER_NOT_EXPORTED)
            Lifecycle.Event.ON_DESTROY -> activity.unregisterReceiver(receiver)
            else -> {}
        }
    }
}
