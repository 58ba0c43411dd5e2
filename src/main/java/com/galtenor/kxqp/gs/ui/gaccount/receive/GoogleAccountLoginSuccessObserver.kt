/*
 * Watches the device's signed-in Google accounts for an activity and invokes `block` when an
 * account appears to have been added. ON_CREATE takes a baseline of the account count and the
 * ';'-joined names. Each ON_RESUME compares the current accounts with that baseline, then replaces
 * it and stores the names in shared preferences. The observer must be added to a lifecycle before
 * it creates, or the baseline stays at zero.
 */
package com.galtenor.kxqp.gs.ui.gaccount.receive

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.GSUtil

class GoogleAccountLoginSuccessObserver(
    private val activity: Activity,
    private val block: () -> Unit
) : LifecycleEventObserver {
    // Re-checks the signed-in Google accounts when notified
    private val receiver by lazy(LazyThreadSafetyMode.NONE) {
        // The lazy delegate with NONE skips synchronization and builds the receiver on first
        // access.
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                checkAccountChanged()
            }
        }
    }
    /**
     * Baseline from the last snapshot. With no ON_CREATE snapshot it stays 0, so any account would
     * fire `block` on the first resume.
     */
    private var accountCount: Int = 0
    private var accountNames: String? = null

    private fun registerReceiver() {
        val accounts = GSUtil.getGoogleAccounts()
        // A null account list counts as zero accounts.
        accountCount = accounts?.size ?: 0
        // Blank names are dropped, so the joined string can list fewer names than the count.
        accountNames = accounts
            ?.filter { !it.account.name.isNullOrBlank() }
            ?.joinToString(";") { it.account.name }
    }

    private fun unregisterReceiver() {

    }

    private fun checkAccountChanged() {
        val accounts = GSUtil.getGoogleAccounts()
        val checkAccountCount = accounts?.size ?: 0
        val checkAccountNames = accounts
            ?.filter { !it.account.name.isNullOrBlank() }
            ?.joinToString(";") { it.account.name }
        // Going from 1 account "a" to 2 accounts "a;b" fires `block`, while dropping to 1 account
        // does not, though the baseline still moves to it.
        if (checkAccountCount > accountCount) {
            // 登录了新的账户
            block.invoke()
        } else if (checkAccountCount == accountCount && accountNames != checkAccountNames) {
            // 注册了一个账号，同时登录了另一个账号
            block.invoke()
        }
        accountCount = checkAccountCount
        accountNames = checkAccountNames
        // The preference is written only when the stored list differs.
        val sp = SharedPrefsHelper.getInstance(activity, "sp_pre_account_config")
        if (checkAccountNames != sp.getString(
                "current_gp_account_list",
                ""
            )
        ) sp.putString("current_gp_account_list", checkAccountNames)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> registerReceiver()
            Lifecycle.Event.ON_RESUME -> checkAccountChanged()
            Lifecycle.Event.ON_DESTROY -> unregisterReceiver()
            else -> {}
        }
    }

    companion object
}
