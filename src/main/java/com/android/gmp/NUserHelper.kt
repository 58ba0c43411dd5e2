/*
 * Resolves a server-side user record for the device id that AppLog reports, and publishes its
 * fields as BiManager preset parameters. Id callbacks, process ON_RESUME and regained connectivity
 * all lead to checkUserId, which launches one main-thread coroutine that fetches on the IO
 * dispatcher. A failed fetch registers the lifecycle observer and the connectivity receiver so
 * that those events retry. A successful fetch stores nuserId, removes the observers, starts AppLog
 * and schedules a recheck after three hours. initialize must run first, because the coroutine
 * exits while application is null.
 */
package com.android.gmp

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.mibelor.bytedancebi.manager.BiManager
import com.galtenor.kxqp.api.ApiManager
import com.galtenor.kxqp.api.ResponseCallExecutor
import com.galtenor.kxqp.api.model.NUser
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.gs.util.LogUtil2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object NUserHelper : LifecycleEventObserver, IDataObserver {

    @JvmField
    var nuserId: String? = null


    /**
     * Set when a fetch starts and reset on failure. After a success it stays true until the
     * three-hour recheck, so id events in between are ignored.
     */
    private var requesting = false
    private var application: Application? = null
    /**
     * Holds the last id that checkUserId accepted. The lifecycle and network retries reuse it, and
     * fetchUserFromServer sends it.
     */
    private var cachedDid: String? = null
    private var initialized = false
    private var receiverRegistered = false

    private val receiver by lazy(LazyThreadSafetyMode.NONE) {
        object : BroadcastReceiver() {
            /**
             * Starts false, so the first broadcast that reports a connection counts as a change.
             */
            private var connected = false
            override fun onReceive(context: Context, intent: Intent?) {
                val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager
                val networkInfo = mConnectivityManager?.activeNetworkInfo
                val connected = networkInfo?.isConnected == true
                // Only a change to connected triggers a retry. Repeated connected broadcasts and
                // disconnects only update the flag.
                if (this.connected != connected) {
                    this.connected = connected
                    if (connected) {
                        LogUtil2.e("NUserHelper", "onReceive: network usable")
                        checkUserId(cachedDid)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun initialize(
        application: Application,
    ) {
        // Repeat calls return here, so only one data observer is added to AppLog.
        if (initialized) return
        NUserHelper.application = application
        AppLog.addDataObserver(this)
        initialized = true
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        LogUtil2.e("NUserHelper", "onStateChanged: $source - $event")
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                checkUserId(cachedDid)
            }
            else -> { /* do nothing */
            }
        }
    }

    private fun checkUserId(did: String?) {
        LogUtil2.e("NUserHelper", "check: ${Thread.currentThread()} - $did")
        if (did.isNullOrBlank()) return
        // An id that arrives while a fetch is pending is dropped, not cached.
        if (requesting) return
        cachedDid = did
        GlobalScope.launch(Dispatchers.Main) {
            // Checked again because several launches queued before the first coroutine runs would
            // each pass the outer check.
            if (requesting) return@launch
            val context = application ?: return@launch
            requesting = true
            val nuser = fetchUserFromServer(context)
            // A null response, null data or a blank id all count as failure.
            if (nuser?.id.isNullOrBlank()) {
                // requesting is still true at this point. So the ON_RESUME that addObserver
                // replays for an already resumed process returns early in checkUserId instead of
                // starting a second fetch.
                registerObservers(context)
                requesting = false
            } else {
                nuserId = nuser?.id
                unregisterObservers(context)
                // nuser cannot be null here, since a null nuser makes the id check above true.
                reportUserParams(nuser!!)
                AppLog.start()
                val preference = context.getSharedPreferences("sp_nuser", Context.MODE_PRIVATE)
                preference.edit().putBoolean("key_first_launch", false).apply()
                // 3 小时后重新检查
                withContext(Dispatchers.IO) {
                    // 1000*60*60*3 = 10,800,000 ms. The coroutine stays suspended here, so on
                    // success the result log below runs only after this wait.
                    delay(1000 * 60 * 60 * 3)
                    // Resets and rechecks only if requesting is still set and both ids are
                    // non-blank.
                    if (requesting) {
                        if (!nuserId.isNullOrBlank() && !cachedDid.isNullOrBlank()) {
                            requesting = false
                            checkUserId(cachedDid)
                        }
                    }
                }
            }
            LogUtil2.e("NUserHelper", "check result: $nuser")
        }
    }

    private suspend fun fetchUserFromServer(context: Context) = withContext(Dispatchers.IO) {
        val preference = context.getSharedPreferences("sp_nuser", Context.MODE_PRIVATE)
        val firstLaunch = preference.getBoolean("key_first_launch", true)
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val firstInstallTime = packageInfo.firstInstallTime
        val caller = ApiManager.getInstance().getCachedApi(context, "https://api.service.example/")
            .getDeviceUserInfo(cachedDid, if (firstLaunch) 1 else 0, firstInstallTime)
        val executor = ResponseCallExecutor<NUser>(context).apply {
            setCall(caller)
        }
        val response: ResponseData<NUser>? = executor.execute2()
        val nuser: NUser? = response?.data
        // Null when the executor returns no response or no data.
        nuser
    }

    private suspend fun reportUserParams(user: NUser) = withContext(Dispatchers.IO) {
        BiManager.setPublicPresetParam("nuser_id", user.id)
        BiManager.setPublicPresetParam("user_is_new_ad", user.flag)
        BiManager.setPublicPresetParam("first_event_time_ad", user.firstTime)
        BiManager.setPublicPresetParam("regVer_ad", user.version)
        BiManager.setPublicPresetParam("app_reg_channel_ad", user.channel)
        BiManager.setPublicPresetParam("app_reg_sub_channel_ad", user.subChannel)
        BiManager.setPublicPresetParam("app_ad_sub_channel_ad", user.adSubChannel)
        user
    }

    /**
     * Both id callbacks lead to checkUserId. onRemoteIdGet passes the new id.
     */
    override fun onIdLoaded(did: String?, iid: String?, ssid: String?) {
        checkUserId(did)
    }

    override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
    }

    override fun onAbVidsChange(vids: String?, extVids: String?) {
    }

    override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject?) {
    }

    override fun onRemoteIdGet(changed: Boolean, oldDid: String?, newDid: String?, oldIid: String?, newIid: String?, oldSsid: String?, newSsid: String?) {
        checkUserId(newDid)
    }

    private fun registerObservers(context: Context) {
        // receiverRegistered stops the observer and receiver from being added twice, and stops
        // unregisterObservers from removing them when they are not registered.
        if (!receiverRegistered) {
            // This runs on the main thread through checkUserId's coroutine, and LifecycleRegistry
            // requires the main thread for addObserver.
            val lifecycle = ProcessLifecycleOwner.get().lifecycle
            lifecycle.addObserver(this)
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            receiverRegistered = true
        }
    }

    private fun unregisterObservers(context: Context) {
        if (receiverRegistered) {
            val lifecycle = ProcessLifecycleOwner.get().lifecycle
            lifecycle.removeObserver(this)
            context.unregisterReceiver(receiver)
            receiverRegistered = false
        }
    }
}
