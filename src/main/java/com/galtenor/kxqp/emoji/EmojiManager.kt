/*
 * Keeps emoji categories, their bitmap drawables and a recent-use history in memory, filling them
 * from saved JSON in the "sp_emoji" preferences and from a remote endpoint. Creating the object
 * registers it as a process lifecycle observer, and each ON_START launches a coroutine that loads
 * saved categories, fetches remote ones when connected or waits for connectivity, and then puts a
 * history category at index 0. Every loaded category list goes through preloadEmojis, which
 * indexes emojis by key and loads their bitmaps into drawableCache; getDrawable and
 * getInlineDrawable read from that cache. init must set app before cacheDrawable or
 * fetchRemoteCategories run, and categories is only mutated on the Main dispatcher.
 */
package com.galtenor.kxqp.emoji

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.mibelor.glide.ImageLoader
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.google.gson.reflect.TypeToken
import com.zero.support.core.AppContext
import com.zero.support.core.ThreadUtils
import com.zero.support.core.api.ApiManager2
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object EmojiManager : LifecycleEventObserver {
    /**
     * Set by init; cacheDrawable and fetchRemoteCategories read it and fail if init has not run.
     */
    lateinit var app: Application
    /**
     * Set by addToHistory and loadHistory; getRecentEmojis rebuilds its list only while this is
     * true.
     */
    private var historyChanged = false

    /**
     * Lazy "+?" stops at the first "]", so "[a][b]" yields two matches capturing "a" and "b".
     */
    val pattern: Pattern by lazy { Pattern.compile("\\[(\\S+?)]") }

    /**
     * Mutated only inside Dispatchers.Main blocks here.
     */
    @JvmField
    val categories = mutableListOf<EmojiCategory>()

    /**
     * Filled by preloadEmojis; loadCategoriesFromLocal compares its size with drawableCache's to
     * tell whether every indexed emoji has a drawable.
     */
    private val emojiById: MutableMap<String, Emoji> = ConcurrentHashMap()

    /**
     * Drawables whose bounds are the full bitmap size, keyed by emoji key.
     */
    private val drawableCache = ConcurrentHashMap<String, Drawable>()

    /**
     * Scaled copies created on first request by getInlineDrawable.
     */
    private val inlineDrawableCache = ConcurrentHashMap<String, Drawable>()

    /**
     * Callers wrap reads and writes in synchronized(history).
     */
    private val history = HistoryMap()

    private val recentEmojis = ArrayList<Emoji>()

    /**
     * Non-null while a connectivity receiver is registered, which keeps a second one from being
     * registered.
     */
    private var netReceiver: BroadcastReceiver? = null

    /**
     * LifecycleRegistry.addObserver must run on the main thread, so off-main callers post the
     * registration.
     */
    init {
        if (ThreadUtils.isMainThread()) {
            registerLifecycleObserver()
        } else {
            ThreadPool.mainThread {
                registerLifecycleObserver()
            }
        }
    }

    @JvmStatic
    fun addToHistory(emoji: Emoji?) {
        if (emoji == null) return
        val json = synchronized(history) {
            // Removing first moves an existing key to the end of insertion order, so reusing an
            // emoji makes it the newest entry.
            history.remove(emoji.key)
            history[emoji.key] = emoji
            // Serialized inside the lock so the JSON matches the map at that moment.
            ApiManager2.gson().toJson(history, LinkedHashMap::class.java)
        }
        UserPreferenceHelper.getPreferences(AppContext.getApplication(), "sp_emoji")
                .edit()
                .putString("key_history", json)
                .apply()
        historyChanged = true
    }

    @JvmStatic
    fun getRecentEmojis(): List<Emoji> {
        if (historyChanged) {
            recentEmojis.clear()
            synchronized(history) {
                for ((_, value) in history) {
                    // Inserting at 0 reverses insertion order: history a, b, c gives the list c,
                    // b, a, newest first.
                    recentEmojis.add(0, value)
                }
            }
        }
        // Returns a copy so callers cannot change the cached list.
        return ArrayList(recentEmojis)
    }

    private fun isCategoryExpired(): Boolean {
        val preferences = SharedPrefsHelper.open(AppContext.getApplication(), "sp_emoji")
        val lastDate = preferences.getLong("key_date", 0L)
        val currentTime = System.currentTimeMillis()
        // 24 * 60 * 60 * 1000 is 86,400,000 ms; with no saved date lastDate is 0, so this returns
        // true.
        return currentTime - lastDate >= 24 * 60 * 60 * 1000
    }

    private fun registerNetReceiverIfNeeded(runnable: Runnable) {
        if (netReceiver != null) return
        Log.e("EmojiManager", "registerNetReceiver")
        val app = AppContext.getApplication()
        netReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Broadcasts also arrive while disconnected; only a connected state unregisters
                // the receiver and runs the callback.
                if (NetworkStateUtils.isNetworkConnected(app)) {
                    try {
                        app.unregisterReceiver(this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    netReceiver = null
                    Log.e("EmojiManager", "onReceive: unregister.")
                    runnable.run()
                }
            }
        }
        app.registerReceiver(netReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private suspend fun loadCategoriesFromLocal() = withContext(Dispatchers.IO) {
        // Skips reloading when categories exist and the index and drawable cache are the same
        // size.
        if (categories.isNotEmpty() && emojiById.size == drawableCache.size) {
            return@withContext
        }
        val preferences = SharedPrefsHelper.open(AppContext.getApplication(), "sp_emoji")
        val json = preferences.getString("key_emoji", null)
        if (json != null) {
            Log.e("EmojiManager", "getCategoryFromLocal: $json\nThread:${Thread.currentThread()}")
            (ApiManager2.gson().fromJson<Any?>(json, object : TypeToken<List<EmojiCategory>>() {}.type)
                    as? List<EmojiCategory>)
                    ?.let {
                        // An empty saved list leaves categories unchanged.
                        if (it.isNotEmpty()) {
                            withContext(Dispatchers.Main) {
                                categories.clear()
                                categories += it
                            }
                            preloadEmojis(it)
                        }
                    }
        }
    }

    private suspend fun fetchRemoteCategories(): Unit = withContext(Dispatchers.IO) {
        // Within a day of the last successful remote save, nothing is fetched.
        if (!isCategoryExpired()) return@withContext
        if (!NetworkStateUtils.isNetworkConnected(AppContext.getApplication())) {
            // Once connected, retries this fetch and then loads history.
            registerNetReceiverIfNeeded {
                GlobalScope.launch {
                    fetchRemoteCategories()
                    loadHistory()
                }
            }
            return@withContext
        }
        // Only a response with code 1 is used; a null at any step leaves categories as they were
        // and key_date unsaved, so the next call tries again.
        CommunitySource.fetchEmojis(app)
                ?.takeIf { it.code == 1 }
                ?.data
                ?.list
                ?.also {
                    Log.e("EmojiManager", "fetchCategoryFromRemote: $it\nThread:${Thread.currentThread()}")
                    withContext(Dispatchers.Main) {
                        categories.clear()
                        categories += it
                    }

                    preloadEmojis(it)

                    // Saving key_date here restarts the one-day expiry checked by
                    // isCategoryExpired.
                    SharedPrefsHelper.open(AppContext.getApplication(), "sp_emoji")
                            .getPreferences()
                            .edit()
                            .putString("key_emoji", ApiManager2.gson().toJson(it))
                            .putLong("key_date", System.currentTimeMillis())
                            .apply()
                }
    }


    private suspend fun loadHistory() = withContext(Dispatchers.IO) {
        // Returns early if the history category has already been inserted.
        if (withContext(Dispatchers.Main) { categories.isNotEmpty() && categories[0].isHistory() }) {
            return@withContext
        }
        // Reads the saved history only when the in-memory map is empty, so later additions are not
        // overwritten.
        if (history.isEmpty()) {
            UserPreferenceHelper.getPreferences(AppContext.getApplication(), "sp_emoji")
                    .getString("key_history", null)
                    ?.also {
                        Log.e("EmojiManager", "fetchHistoryCategory: $this\nThread:${Thread.currentThread()}")
                        val map = ApiManager2.gson().fromJson<LinkedHashMap<String, Emoji>?>(
                                it,
                                object : TypeToken<LinkedHashMap<String, Emoji>>() {}.type
                        )
                        if (map != null) {
                            // Entries go through HistoryMap's eviction, so a saved map of more
                            // than 15 keeps its last 15 in order.
                            synchronized(history) { history += map }
                            historyChanged = true
                        }
                    }
        }
        withContext(Dispatchers.Main) {
            if (categories.isEmpty() || !categories[0].isHistory()) {
                // Placeholder category with 5 columns and type 1, added only if index 0 is not
                // already a history category.
                categories.add(0, EmojiCategory().apply {
                    columns = 5
                    type = 1
                })
            }
        }
    }

    private fun preloadEmojis(list: List<EmojiCategory>) {
        GlobalScope.launch {
            list.asSequence()
                    .mapNotNull { it }
                    .mapNotNull { it.value }
                    .flatMap { it.asSequence() }
                    .forEach {
                        // Indexes every emoji, even one whose drawable is already cached.
                        emojiById[it.key] = it
                        if (drawableCache[it.key] == null) {
                            // Each load runs as a child coroutine of the launch; the catch keeps
                            // one failed image from cancelling its siblings.
                            async {
                                try {
                                    cacheDrawable(it)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
        }
    }

    private fun cacheDrawable(emoji: Emoji) {
        Log.e("EmojiManager", "cacheDrawable: ${Thread.currentThread()}")
        // Checked again because two coroutines can reach the same key.
        if (drawableCache[emoji.key] != null) return

        ImageLoader.with(app)
                .asBitmap()
                .load(emoji.value)
                .submit()
                .get()
                ?.also {
                    val drawable = BitmapDrawable(it)
                    drawable.setBounds(0, 0, drawable.bitmap.width, drawable.bitmap.height)
                    drawableCache[emoji.key] = drawable

                    // Records the bitmap's intrinsic size on the emoji object itself.
                    emoji.width = drawable.intrinsicWidth
                    emoji.height = drawable.intrinsicHeight
                }
    }

    private fun registerLifecycleObserver() {
        ProcessLifecycleOwner.get()
                .lifecycle
                .addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Runs on every ON_START, so returning to the foreground reloads and, once the day has
        // passed, refetches.
        if (event == Lifecycle.Event.ON_START) {
            GlobalScope.launch {
                loadCategoriesFromLocal()

                // When offline, the local load above still fills categories while the receiver
                // waits.
                if (NetworkStateUtils.isNetworkConnected(AppContext.getApplication())) {
                    fetchRemoteCategories()
                } else {
                    registerNetReceiverIfNeeded {
                        GlobalScope.launch {
                            loadCategoriesFromLocal()
                            fetchRemoteCategories()
                            loadHistory()
                        }
                    }
                }

                // Runs after the fetch attempt in both branches.
                loadHistory()
            }
        }
    }

    fun getDrawable(key: String): Drawable? {
        // Null until preloadEmojis has loaded this key.
        return drawableCache[key]
    }

    fun getInlineDrawable(key: String): Drawable? {
        return inlineDrawableCache[key] ?: run {
            // Only BitmapDrawable entries can be rescaled; anything else yields null.
            val drawable = drawableCache[key]?.takeIf { it is BitmapDrawable } as? BitmapDrawable
            if (drawable != null) {
                val inlineDrawable = BitmapDrawable(drawable.bitmap)
                // scale to a fixed 16dp height, keeping the aspect ratio
                val height = DisplayUtils.dpToPx(16f)
                inlineDrawable.setBounds(
                        0,
                        0,
                        (drawable.intrinsicWidth * height / drawable.intrinsicHeight),
                        height
                )
                inlineDrawableCache[key] = inlineDrawable
                inlineDrawable
            } else {
                null
            }
        }
    }

    @JvmStatic
    fun init(app: Context) {
        // The cast throws if the resolved context is not an Application.
        EmojiManager.app = ActivityUtils.getAppContext(app) as Application
    }

    // Keeps only the 15 most recently added emojis.
    private class HistoryMap : LinkedHashMap<String, Emoji>(16) {
        /**
         * Called after each put; LinkedHashMap built with only a capacity keeps insertion order,
         * so returning true at size 16 drops the earliest inserted entry.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Emoji>?): Boolean {
            return size > 15
        }
    }
}
