/*
 * Relays two app-private node-switch broadcasts to the node switch helper and the optimal cities
 * dialog helper. Each action string is the package name followed by one of the two suffix
 * constants, so senders must build it the same way. The receiver is registered on ON_CREATE and
 * unregistered on ON_DESTROY, following the observed lifecycle. For a radio click, an A/B config
 * flag picks between the page-based switch and the app-based switch, and both are fed from the
 * same intent extras.
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.android.app.util.log.AppLogger
import com.mibelor.ab_builder.config.AbTestConfig
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.intercept.CityBeanPageInfo
import com.galtenor.kxqp.gs.ui.home.helper.NodeSwitchHelper
import com.galtenor.kxqp.gs.ui.home.helper.OptimalCitiesDialogHelper

class SwitchProxyReceiverHelper(
    private val activity: FragmentActivity,
    private val optimalCitiesDialogHelper: OptimalCitiesDialogHelper,
    private val accelerateNodeSwitchHelper: NodeSwitchHelper
) : LifecycleEventObserver {

    companion object {
        private const val TAG = "SwitchProxyReceiver"

        /**
         * 智能线路列表切换节点
         */
        const val ACTION_SWITCH_PROXY_PERFORM_RADIO_CLICK = ".ACTION_SWITCH_PROXY_PERFORM_RADIO_CLICK"

        /**
         * 智能线路刷新切换
         */
        const val ACTION_SWITCH_PROXY_FOR_REFRESH = ".ACTION_SWITCH_PROXY_FOR_REFRESH"
    }

    constructor(
        fragment: Fragment,
        optimalCitiesDialogHelper: OptimalCitiesDialogHelper,
        accelerateNodeSwitchHelper: NodeSwitchHelper
    ) : this(fragment.requireActivity(), optimalCitiesDialogHelper, accelerateNodeSwitchHelper) {
        this.fragment = fragment
    }

    private var fragment: Fragment? = null

    /**
     * Built lazily without locking, so only the lifecycle thread, which registers and unregisters
     * it, should touch it first.
     */
    private val receiver: BroadcastReceiver by lazy(mode = LazyThreadSafetyMode.NONE) {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                AppLogger.d(TAG, "onReceive:thread(${Thread.currentThread().name}) ${intent.action}")
                // The receiving context's package name is the same prefix registerReceiver used,
                // so these branches match the filter's actions.
                val pkg = context.packageName
                when (intent.action) {
                    pkg + ACTION_SWITCH_PROXY_PERFORM_RADIO_CLICK -> {
                        // Missing extras fall back to position 0 and an empty host package, while
                        // cityBean may be null and is passed on unchanged.
                        if (AbTestConfig.isNodeSwitchPageEnabled()) {
                            accelerateNodeSwitchHelper.switchCityWithPage(
                                intent.getIntExtra("position", 0),
                                intent.getParcelableExtra<CityBean>("cityBean"),
                                null,
                                intent.getStringExtra("key_host_app_pkg") ?: "",
                                CityBeanPageInfo.FACTORY.gameInfo()
                            )
                        } else {
                            // This path also passes the changeDownNet flag, which defaults to
                            // false, and takes no page-info argument.
                            accelerateNodeSwitchHelper.switchCityWithApp(
                                intent.getIntExtra("position", 0),
                                intent.getParcelableExtra<CityBean>("cityBean"),
                                intent.getStringExtra("key_host_app_pkg") ?: "",
                                intent.getBooleanExtra("changeDownNet", false)
                            )
                        }
                    }

                    pkg + ACTION_SWITCH_PROXY_FOR_REFRESH -> {
                        // The host package goes through as it is, so a missing extra passes null
                        // instead of the empty string used above.
                        optimalCitiesDialogHelper.onSwitchIpReceived(intent.getStringExtra("key_host_app_pkg"))
                    }
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when(event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    /**
     * Registers one filter holding both actions, matching the two branches in onReceive.
     */
    private fun registerReceiver() {
        val pkg = activity.packageName
        val intentFilter = IntentFilter().apply {
            addAction(pkg + ACTION_SWITCH_PROXY_PERFORM_RADIO_CLICK)
            addAction(pkg + ACTION_SWITCH_PROXY_FOR_REFRESH)
        }
        // Not exported, so broadcasts from other apps cannot trigger a node switch or a refresh.
        ContextCompat.registerReceiver(activity, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterReceiver() {
        activity.unregisterReceiver(receiver)
    }
}
