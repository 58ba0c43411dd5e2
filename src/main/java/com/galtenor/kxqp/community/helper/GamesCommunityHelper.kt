/*
 * Keeps an in-memory map from package name to Community, filled first from a JSON cache in shared
 * preferences and then refreshed from the server using the installed apps' package names. A
 * refresh can start when the process comes to the foreground, when the installed-app count grows,
 * or when the network reconnects after an offline attempt. A separate settings request sets
 * voiceRoomEnabled and reqTeamsInterval and mirrors them into the same preferences file, which
 * readPrefs reads back on start. The singleton's init registers the lifecycle and app-list
 * observers on the main thread, posting there when the object is first touched from another
 * thread.
 */
package com.galtenor.kxqp.community.helper

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import com.google.gson.reflect.TypeToken
import com.zero.support.core.AppContext
import com.zero.support.core.ThreadUtils
import com.zero.support.core.api.ApiManager2
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
object GamesCommunityHelper : LifecycleEventObserver {

    /**
     * No code in this object ever sets this back to false; it turns true from stored prefs, from
     * the settings response, or when scanVoiceRooms finds any community with a voice room.
     */
    @JvmField
    @Volatile
    var voiceRoomEnabled = false
    /**
     * Stays 0 until readPrefs or fetchSettings supplies a value.
     */
    @JvmField
    @Volatile
    var reqTeamsInterval = 0

    /**
     * Non-null only while a connectivity receiver is registered, so at most one receiver is
     * registered at a time.
     */
    private var netReceiver: BroadcastReceiver? = null

    /**
     * Keyed by package name and read by callers while IO coroutines rewrite it.
     */
    private val communities = ConcurrentHashMap<String, Community>()
    /**
     * -1 means no app list has been seen yet, so the first emission only records a baseline count.
     */
    private var appCount = -1
    /**
     * While true, fetchCommunities ignores the one-day cache age; only a response with code 1
     * clears it.
     */
    private var syncPending = false

    init {
        // addObserver and observeForever must run on the main thread, hence the hop through
        // ThreadPool.mainThread otherwise.
        if (ThreadUtils.isMainThread()) {
            registerLifecycle()
        } else {
            ThreadPool.mainThread {
                lateInit()
            }
        }
    }

    @JvmStatic
    @WorkerThread
    fun start() {
        GlobalScope.launch {
            loadLocalCommunities()
            scanVoiceRooms()
            //加载本地配置
            readPrefs()
        }
    }

    @JvmStatic
    fun getCommunityId(pkgName: String): Int {
        // Returns 0 when no community is cached for the package.
        return communities[pkgName]?.id ?: 0
    }

    @JvmStatic
    fun getCommunity(pkgName: String): Community? {
        return communities[pkgName]
    }

    private fun isCacheExpired(): Boolean {
        val ctx = AppContext.getApplication()
        val sp = UserPreferenceHelper.getPreferences(ctx, "sp_communities")
        val date = sp.getLong("key_date1", 0)
        // 86400000 ms is 24 hours; with no saved date the default 0 makes the cache count as
        // expired, e.g. saved at T, checked at T + 86400000, gives expired.
        return System.currentTimeMillis() - date >= 86400000
    }

    private fun registerNetReceiverIfNeeded() {
        if (netReceiver != null) {
            return
        }
        val ctx = AppContext.getApplication()
        netReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Broadcasts that arrive while still disconnected are ignored and the receiver
                // stays registered for the next one.
                if (NetworkStateUtils.isNetworkConnected(ctx)) {
                    GlobalScope.launch {
                        // The settings request runs alongside fetchCommunities and is not awaited.
                        async(Dispatchers.IO) {
                            fetchSettings()
                        }
                        fetchCommunities()
                    }

                    Log.e("GamesCommunityHelper", "onReceive: unregister.")
                    try {
                        ctx.unregisterReceiver(this)
                    } catch (ex: Exception) {
                        Log.e("GamesCommunityHelper", "onReceive: unregister receiver failure")
                    }
                    netReceiver = null
                }
            }
        }
        try {
            ctx.registerReceiver(netReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        } catch (ex: Exception) {
            Log.e("GamesCommunityHelper", "registerNetReceiverIfNeeded: register failure")
        }
    }

    private fun lateInit() {
        registerLifecycle()
    }

    private fun registerLifecycle() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // The app list is observed 600 ms after registration, forever, so appCount tracks every
        // later change.
        Handler(Looper.getMainLooper()).postDelayed({
            AppRepository.getInstance(AppContext.getApplication()).observeApps()
                .observeForever(AppListObserver)
        }, 600)
    }

    private object AppListObserver : Observer<List<GaltenorAppInfo>?> {
        override fun onChanged(list: List<GaltenorAppInfo>?) {
            if (appCount == -1) {
                appCount = list?.size ?: 0
                return
            }
            if (list == null) {
                appCount = 0
                return
            }
            // Only growth triggers a sync, e.g. 10 to 11 apps fetches, while 11 to 9 just updates
            // the count.
            if (list.size > appCount) {
                syncPending = true
                GlobalScope.launch {
                    fetchCommunities()
                }
            }
            appCount = list.size
        }
    }

    private fun scanVoiceRooms() {
        // Once the flag is true the scan is skipped.
        if (voiceRoomEnabled) {
            return
        }
        for (community in communities.values) {
            if (community.hasVoiceRoom) {
                voiceRoomEnabled = true
                break
            }
        }
    }

    @WorkerThread
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // ON_START of the process lifecycle means the app came to the foreground; the map is
        // scanned again after the remote fetch so that voice rooms in fresh data are picked up.
        if (event == Lifecycle.Event.ON_START) {
            GlobalScope.launch {
                // 加载配置
                async(Dispatchers.IO) {
                    fetchSettings()
                }

                // 加载社区列表
                loadLocalCommunities()
                scanVoiceRooms()
                fetchCommunities()
                scanVoiceRooms()
            }
        }
    }

    @WorkerThread
    private suspend fun readPrefs() = withContext(Dispatchers.IO) {
        val context = AppContext.getApplication()
        val sp = UserPreferenceHelper.getPreferences(context, "sp_communities")
        reqTeamsInterval = sp.getInt("key_req_teams_interval", 0)
        val ok = sp.getBoolean("key_voice_room_switch", false)
        if (ok) {
            voiceRoomEnabled = true
        }
    }

    @WorkerThread
    private suspend fun loadLocalCommunities() = withContext(Dispatchers.IO) {
        // The cache is read only when the map is empty, so it never overwrites remote data already
        // loaded.
        if (communities.isNotEmpty()) {
            return@withContext
        }
        val context = AppContext.getApplication()
        val sp = UserPreferenceHelper.getPreferences(context, "sp_communities")
        val json = sp.getString("key_communities1", null)
        if (json != null) {
            Log.e("GamesCommunityHelper", "fetchCommunitiesFromLocal: $json")
            // The JSON is an object keyed by package name, the same shape fetchCommunities writes
            // with toJson(communities).
            val map = ApiManager2.getGson().fromJson<HashMap<String, Community>>(
                json,
                object : TypeToken<HashMap<String, Community>>() {}.type
            )
            if (map != null) {
                communities.putAll(map)
            }
        }
    }

    @WorkerThread
    private suspend fun fetchSettings() = withContext(Dispatchers.IO) {
        val context = AppContext.getApplication()
        val response = CommunitySource.fetchVoiceRoomSwitch(context)
        // Only code 1 with data counts as success; otherwise the current values and stored prefs
        // are left unchanged.
        if (response != null && response.code == 1 && response.data != null) {
            if (response.data.ok) {
                voiceRoomEnabled = true
            }
            reqTeamsInterval = response.data.reqTeamsInterval
            val sp = UserPreferenceHelper.getPreferences(context, "sp_communities")
            val editor = sp.edit()
            editor.putInt("key_req_teams_interval", response.data.reqTeamsInterval)
            editor.putBoolean("key_voice_room_switch", response.data.ok)
            editor.apply()
        }
    }

    @WorkerThread
    private suspend fun fetchCommunities() = withContext(Dispatchers.IO) {
        // syncPending is read once here, before the network call.
        val pending = syncPending
        if (!pending && !isCacheExpired()) {
            // 未超过一天
            return@withContext
        }
        val context = AppContext.getApplication()
        val apps = AppRepository.getInstance(context).getAllApps()
        // With no installed apps there is nothing to query, and the cache date is left as is.
        if (apps.isNullOrEmpty()) {
            return@withContext
        }
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            // Offline: the receiver calls this method again once a connection is reported.
            registerNetReceiverIfNeeded()
            return@withContext
        }
        val response =
            CommunitySource.fetchCommunitiesByPkg(context, apps.joinToString(",") { item -> item.appPackageName })
        if (response != null) {
            LogUtil2.e("GamesCommunityHelper", "fetchCommunitiesFromRemote: $response")
            if (response.code == 1) {
                if (pending) {
                    syncPending = false
                }

                //填充
                val data = response.data
                if (data != null) {
                    val result = data.list
                    if (result != null) {
                        val fresh = HashMap<String, Community>()
                        for (l in result) {
                            // Entries without a package name cannot be keyed and are dropped.
                            if (!l.pkgName.isNullOrEmpty()) {
                                fresh[l.pkgName] = l
                            }
                        }
                        // Updating in place, then removing stale keys, means readers never see an
                        // empty map mid-refresh; e.g. cached {a, b} and response {b, c} give {b,
                        // c}.
                        communities.putAll(fresh)
                        communities.keys.retainAll(fresh.keys)
                        //添加缓存
                        val sp = UserPreferenceHelper.getPreferences(context, "sp_communities")
                        val editor = sp.edit()
                        // The whole map is cached and the timestamp reset, restarting the 24-hour
                        // window only after a successful list.
                        editor.putString("key_communities1", ApiManager2.getGson().toJson(communities))
                        editor.putLong("key_date1", System.currentTimeMillis())
                        editor.apply()
                    }
                }
            }
        }
    }
}
