/*
 * Handles split-APK install callbacks that arrive as local broadcasts and turns the status into
 * toasts, dialogs or a confirmation screen. Once added as a lifecycle observer, it registers on
 * ON_CREATE and unregisters on ON_DESTROY. A status of 0 refreshes the package's info, shows a
 * success toast and imports waiting games. A status of -1 launches the confirmation intent from
 * the bundle through the fragment when one was given, and otherwise through the activity. A status
 * of 6 shows a reinstall dialog, and any other status shows a failure toast. The host must forward
 * onActivityResult, and results for request code 222 are only logged.
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.app.util.log.AppLogger
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.LiveDataBus
import com.galtenor.kxqp.gs.ui.home.helper.DialogHelper
import com.galtenor.kxqp.gs.ui.home.helper.WaitingGameImporter
import com.galtenor.kxqp.gs.util.ApkInstallUtil
import com.galtenor.kxqp.gs.util.PackageManagerHelper
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StringUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.vip.SplitInstallManager
import com.galtenor.kxqp.gs.vip.StreamCopier

class InstallSplitReceiverHelper constructor(
    private val activity: Activity,
) : LifecycleEventObserver {

    companion object {
        private const val TAG = "InstallSplitReceiver"
    }

    private var fragment: Fragment? = null

    constructor(fragment: Fragment) : this(fragment.requireActivity()) {
        this.fragment = fragment
    }

    /**
     * This is set only from the first MIUI dialog shown and is passed to every later
     * showMiuiOpenDialog call. It is not replaced once it is non-null.
     */
    private var installDialog: Dialog? = null

    private val receiver by lazy(LazyThreadSafetyMode.NONE) {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val bundle = intent.getBundleExtra("bundle") ?: return
                // -999 is the fallback when the key is absent, so such a broadcast falls through
                // to onInstallFailure, which toasts only if pkg is present.
                val status = bundle.getInt("status", -999)
                val pkg = bundle.getString("pkg")
                val appName = bundle.getString("appName")
                AppLogger.d(TAG, "Installation status:$status pkg:$pkg appName:$appName")
                when (status) {
                    0 -> {
                        onInstallSuccess(pkg, appName)
                    }
                    -1 -> {
                        requestUserConfirmation(bundle)
                    }
                    // With a blank or missing package, this status shows nothing.
                    6 -> {
                        if (!pkg.isNullOrBlank()) {
                            DialogHelper.showNoSpaceReinstallDialog(activity)
                        }
                    }
                    else -> {
                        onInstallFailure(pkg, appName)
                    }
                }
            }
        }
    }

    private fun requestUserConfirmation(bundle: Bundle) {
        AppLogger.d(TAG, "Requesting user confirmation for installation")
        // The key is spelled comfirIntent and must match what the sender puts in the bundle.
        val confirmationIntent = bundle.getParcelable<Intent>("comfirIntent")
        // If the launch succeeds, the MIUI notice flag is cleared. If it fails, the first queued
        // split is removed from SplitInstallManager and its install state is cleared. A failure
        // toast then names that split, its key is posted on event_split_apk_importing, and the
        // flag is set to true.
        try {
            AppLogger.d(TAG, "startActivityForResult  confirmationIntent $confirmationIntent")
            startActivityForResult(confirmationIntent)
            SharedPrefsHelper.open(activity, "sp_total_info")
                .putBoolean("sp_key_close_miui_notice", false)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.e(TAG, "MainFragment/onReceive:INSTALL_SPLIT_RECEIVER " + e)
            val failSplit = SplitInstallManager.getInstance().firstSplit()
            val key = SplitInstallManager.getInstance().firstKey()
            ApkInstallUtil.clearInstallState(key)
            SplitInstallManager.getInstance().removeSplit(key)
            // Without a queued split name, the generic install_fail text is used; otherwise
            // app_installing_failure is formatted with that name.
            val hintString = if (StringUtils.isEmpty(failSplit)) {
                activity.getString(R.string.install_fail)
            } else {
                String.format(activity.getString(R.string.app_installing_failure), failSplit)
            }
            ToastUtil.show(activity, hintString)
            LiveDataBus.getInstance().with<String>("event_split_apk_importing").postValue(key)
            SharedPrefsHelper.open(activity, "sp_total_info")
                .putBoolean("sp_key_close_miui_notice", true)
        }
    }

    private fun onInstallSuccess(pkg: String?, appName: String?) {
        // When pkg is null, only the log line runs. appName can still be null, and String.format
        // then inserts the text null.
        pkg?.let {
            val packageManagerHelper = PackageManagerHelper.getInstance(activity)
            packageManagerHelper.forceReadNativeAppInfo(it)
            val hintString = String.format(activity.getString(R.string.app_installing_success), appName)
            ToastUtil.show(activity, hintString)
            if (SplitInstallManager.getInstance().splitCount() == 0 && StreamCopier.isMiuiDevice()) {
                AppLogger.d(TAG, "Installation succeed 0 is miui")
                val dialog = DialogHelper.showMiuiOpenDialog(
                    activity,
                    installDialog
                )
                if (installDialog == null) {
                    installDialog = dialog
                }
            }
            WaitingGameImporter.importWaitingGames()
        }
        AppLogger.d(TAG, "Installation succeed")
    }

    private fun onInstallFailure(pkg: String?, appName: String?) {
        // A failure without a package name is only logged, with no toast.
        if (!pkg.isNullOrBlank()) {
            val hintString = String.format(activity.getString(R.string.app_installing_failure), appName)
            ToastUtil.show(activity, hintString)
            AppLogger.d(TAG, "Installation failure size : ${SplitInstallManager.getInstance().splitCount()}")
        }
        AppLogger.d(TAG, "Installation failed")
    }

    /**
     * Starting through the fragment, when one was given, sends the result to the fragment's own
     * onActivityResult. Both paths use 222, which is the code onActivityResult checks for.
     */
    private fun startActivityForResult(intent: Intent?) {
        val fg = fragment
        if (null != fg) {
            fg.startActivityForResult(intent, 222)
        } else {
            activity.startActivityForResult(intent, 222)
        }
    }

    /**
     * This only logs the returned action, the data and every extra as key=value joined by commas,
     * followed by both codes, and it changes no state.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 222) {
            data?.also {
                it.extras?.also { e ->
                    val extras = e.keySet()
                    val contents = mutableListOf<String>()
                    for (key in extras) {
                        contents.add("$key=${e.get(key)}")
                    }
                    AppLogger.d(
                        TAG,
                        "Caught ${it.action} data:${it.data} extras:{${contents.joinToString(",")}}"
                    )
                }
            }
            AppLogger.d(TAG, "onActivityResult install requestCode:$requestCode resultCode:$resultCode")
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
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, IntentFilter().apply {
                    // The action is the package name with the suffix appended directly. Only
                    // broadcasts sent through LocalBroadcastManager in this process reach this
                    // receiver.
                    addAction("${activity.packageName}SPLIT_REQUEST_RECEIVER_CALLBACK")
                })
    }

    private fun unregisterReceiver() {
        LocalBroadcastManager.getInstance(activity)
                .unregisterReceiver(receiver)
    }
}
