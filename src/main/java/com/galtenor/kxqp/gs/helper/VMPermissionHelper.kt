/*
 * Receives local broadcasts whose action is the app's package name plus a fixed suffix, each
 * asking for a runtime permission named in the intent, and shows the system permission prompt from
 * the host activity. The helper registers itself as a lifecycle observer at construction. It
 * registers the receiver on ON_CREATE and unregisters it on ON_DESTROY. requestingPermission holds
 * the permission currently being asked for, so a repeated broadcast for that same permission is
 * dropped. This guard is cleared on ON_RESUME and when the host forwards request code 999 to
 * onPermissionResult.
 */
package com.galtenor.kxqp.gs.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.app.ActivityCompat
import androidx.core.app.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.LogUtil2

class VMPermissionHelper constructor(
    private val activity: ComponentActivity
) : LifecycleEventObserver {

    private var requestingPermission: String? = null

    /**
     * The receiver is created without synchronization on first registration, and the same instance
     * is used when unregistering.
     */
    private val receiver: PermissionReceiver by lazy(LazyThreadSafetyMode.NONE) { PermissionReceiver() }

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * The host activity must forward its permission-result request code here; codes other than
     * REQUEST_CODE are ignored.
     */
    fun onPermissionResult(requestCode: Int) {
        if (requestCode == REQUEST_CODE) {
            requestingPermission = null
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            // The guard is cleared when the activity resumes, which happens after the system
            // permission dialog closes, so the same permission can be requested again.
            Lifecycle.Event.ON_RESUME -> requestingPermission = null
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    private fun registerReceiver() {
        LocalBroadcastManager.getInstance(activity)
            .registerReceiver(receiver, IntentFilter(activity.packageName + REQUEST_PERMISSION_FROM_VM_APPS))
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
    }

    private inner class PermissionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val action = intent?.action
            if (action == context.packageName + REQUEST_PERMISSION_FROM_VM_APPS) {
                LogUtil2.d(TAG, "REQUEST_PERMISSION_FROM_VM_APPS ")
                // pkg is read only for logging; the request is always made for the host activity.
                val pkg = intent?.getStringExtra("pkg")
                val permission = intent?.getStringExtra("permission")
                LogUtil2.d(
                    TAG, "REQUEST_PERMISSION_FROM_VM_APPS " +
                        "pkg = $pkg, permission = $permission, mRequestingPermission = $requestingPermission"
                )
                // Skip a permission whose request is still pending
                if (permission != null && permission != requestingPermission) {
                    LogUtil2.d(TAG, "REQUEST_PERMISSION_FROM_VM_APPS getActivity() = $activity")
                    // 接收后显示权限弹框
                    if (ActivityUtils.isActivityAlive(activity)) {
                        ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_CODE)
                        requestingPermission = permission
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "VMPermissionHelper"
        private const val REQUEST_CODE = 999
        private const val REQUEST_PERMISSION_FROM_VM_APPS = ".request_permission_from_vm_apps"
    }
}
