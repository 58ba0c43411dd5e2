/*
 * Watches context-registered broadcasts for account-list changes and Google login results while an
 * activity is alive. Once added as a lifecycle observer, it registers on ON_CREATE and unregisters
 * on ON_DESTROY, using the activity as the context both times. An account change starts
 * CustomIntentService with a report action. It then stores the current account list in preferences
 * when that list differs from the stored one. Login success or failure only calls loginSuccess or
 * loginFail on StatisticsManager2.
 */
package com.galtenor.kxqp.gs.ui.home.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.android.app.util.log.AppLogger
import com.galtenor.kxqp.gs.service.CustomIntentService
import com.galtenor.kxqp.gs.ui.account.AccountItem
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.StatisticsManager2

class GoogleAccountReceiverHelper(
    private var activity: FragmentActivity
) : LifecycleEventObserver {

    companion object {
        private const val TAG = "GoogleAccountReceiver"
    }

    private val receiver by lazy(LazyThreadSafetyMode.NONE) {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val packageName = context.packageName
                // The account-change action is a fixed string. The two login actions are the
                // package name with a suffix appended directly, such as
                // <package>ACTIVITY_LOGIN_GOOGLE_FAIL, and senders must build them the same way.
                when (intent.action) {
                    "com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED" -> {
                        syncGoogleAccounts()
                    }
                    "${packageName}ACTIVITY_LOGIN_GOOGLE_SUCCESS" -> {
                        StatisticsManager2.getInstance().loginSuccess()
                    }
                    "${packageName}ACTIVITY_LOGIN_GOOGLE_FAIL" -> {
                        StatisticsManager2.getInstance().loginFail()
                    }
                }
            }
        }
    }

    private fun syncGoogleAccounts() {
        AppLogger.d(TAG, "GOOGLE_ACCOUNTS_CHANGED:thread(${Thread.currentThread().name})")
        // Starting the service can throw, for example when the app may not start background
        // services. The failure is only printed, and the list comparison still runs.
        try {
            Intent(activity, CustomIntentService::class.java).also {
                it.action = "${activity.packageName}REPORT_INNER_GOOGLE_ACCOUNT_LOGIN"
                activity.startService(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val sp = SharedPrefsHelper.open(activity, "sp_pre_account_config")
        val lastGoogleAccountList = sp.getString("current_gp_account_list", "")
        // Accounts with a null or blank name are dropped, and the rest are joined with ';' through
        // their string form. The stored value defaults to "", so having no named accounts matches
        // it and nothing is written.
        val currentGoogleAccountList = GSUtil.getAllAccounts()
            ?.filter { item: AccountItem ->
                !item.account.name.isNullOrBlank()
            }?.joinToString(";")

        if (currentGoogleAccountList != lastGoogleAccountList) {
            sp.putString("current_gp_account_list", currentGoogleAccountList)
        }
        Log.e(TAG, "googleAccountChanged: $currentGoogleAccountList-$lastGoogleAccountList")
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    private fun registerReceiver() {
        val packageName = activity.packageName
        val intentFilter = IntentFilter().apply {
            addAction("com.galtenor.kxqp.platform.action.accounts.LOGIN_ACCOUNTS_CHANGED")
            addAction("${packageName}ACTIVITY_LOGIN_GOOGLE_SUCCESS")
            addAction("${packageName}ACTIVITY_LOGIN_GOOGLE_FAIL")
        }
        activity.registerReceiver(receiver, intentFilter)
    }

    private fun unregisterReceiver() {
        activity.unregisterReceiver(receiver)
    }
}
