/*
 * Shows a one-time reply invitation dialog to a logged-in user who has not yet posted or replied.
 * The companion holds state shared by all instances: a tipped flag, a replied flag and up to three
 * recorded entries. That state is loaded from the "planet_sp_invitation" preferences on login,
 * corrected from the server's reply and article counts, and cleared in memory on logout. Each
 * instance follows its owner's lifecycle. updateReplyCount records the count on an IO coroutine;
 * once three distinct entries exist, a main-looper handler shows the dialog 3 seconds later and
 * marks it tipped.
 */
package com.galtenor.kxqp.community.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.ArticleAndReplyCount
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager
import com.galtenor.kxqp.gs.user.NewUserPrefs
import com.zero.support.core.AppContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 邀请回复文章提醒助手
 *
 * - 伴生对象持有全局状态（replyTipped/hasReplied/articleIds）
 * - 登录加载、退出清除、回复后更新状态
 *
 * 一次性提醒，提醒过后不再弹。
 * 已发帖或已回复 → hasReplied=true，不再弹。
 */
class InvitationReplyArticleHelper(
    private val activity: Activity,
    owner: LifecycleOwner,
    private val replyCallback: () -> Unit
) : LifecycleEventObserver {

    /**
     * Last count passed to updateReplyCount, replayed on each ON_RESUME.
     */
    private var replyCount = 0
    /**
     * Bound to the main looper so the dialog is shown on the UI thread even when the message is
     * sent from an IO coroutine; every message shows the dialog and then sets the tipped flag.
     */
    private val handler by lazy { object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            showReplyDialog()
            markTipped()
        }
    }}

    init {
        owner.lifecycle.addObserver(this)
    }

    companion object {
        /**
         * Volatile because these flags are written on IO coroutines and read on other threads.
         */
        @Volatile
        private var replyTipped = false
        @Volatile
        private var hasReplied = false
        /**
         * Guarded by synchronizing on the list itself; addArticleId never grows it past three.
         */
        private val articleIds = mutableListOf<String>()

        /**
         * Runs once, when the class is first initialised.
         */
        init {
            // 检查是否在主线程；ProcessLifecycleOwner/livedata 必须在主线程调用
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                observeLoginState()
            } else {
                // 在子线程初始化时，切换到主线程加载
                ThreadPool.mainThread(Runnable {
                    observeLoginState()
                })
            }
        }

        /** 标记已回复，之后不再弹窗 */
        @JvmStatic
        fun markReplied() {
            // Early return keeps repeated calls from rewriting preferences; the flag is set before
            // the write so checks see it at once.
            if (hasReplied) return
            hasReplied = true
            GlobalScope.launch {
                UserPreferenceHelper.getUserPreferences(
                    AppContext.getApplication(), "planet_sp_invitation"
                ).edit().putBoolean("key_replied_article", true).apply()
            }
        }

        private fun markTipped() {
            replyTipped = true
            GlobalScope.launch {
                UserPreferenceHelper.getUserPreferences(
                    AppContext.getApplication(), "planet_sp_invitation"
                ).edit().putBoolean("key_reply_tipped", true).apply()
            }
        }

        /**
         * Returns whether three entries are stored. Example: with ["5","7"], adding "7" changes
         * nothing and returns false; adding "9" stores "5,7,9" and returns true. With three
         * entries, it returns true without adding.
         */
        private fun addArticleId(id: String): Boolean {
            return synchronized(articleIds) {
            if (articleIds.size >= 3) return true
            if (!articleIds.contains(id)) {
                articleIds.add(id)
                UserPreferenceHelper.getUserPreferences(
                    AppContext.getApplication(), "planet_sp_invitation"
                ).edit().putString("key_article_ids", articleIds.joinToString(",")).apply()
            }
            return articleIds.size >= 3
            }
        }

        private fun observeLoginState() {

            LoginStateManager.getInstance(AppContext.getApplication())
                .getLoginState().observe(ProcessLifecycleOwner.get(), Observer { hasLogin ->
                    onLoginChanged(hasLogin)
                })
        }

        /**
         * Preferences load first, so the server is asked only when the stored replied flag is
         * still false.
         */
        private fun onLoginChanged(hasLogin: Boolean) {
            if (hasLogin) {
                GlobalScope.launch {
                    loadFromPrefs()
                    if (!hasReplied) refreshReplyState()
                }
            } else {
                // 退出登录，清空状态
                replyTipped = false
                hasReplied = false
                // Clears memory only; stored preferences remain and are reloaded on the next
                // login.
                synchronized(articleIds) { articleIds.clear() }
            }
        }

        private suspend fun loadFromPrefs() {
            withContext(Dispatchers.IO) {
                // Login is checked again on IO because it may have changed since the observer
                // fired.
                if (!UserPreferenceHelper.isLoggedIn()) {
                    replyTipped = false
                    hasReplied = false
                    synchronized(articleIds) { articleIds.clear() }
                    return@withContext
                }
                val prefs = UserPreferenceHelper.getUserPreferences(
                    AppContext.getApplication(), "planet_sp_invitation"
                )
                replyTipped = prefs.getBoolean("key_reply_tipped", false)
                hasReplied = prefs.getBoolean("key_replied_article", false)
                val savedIds = prefs.getString("key_article_ids", null)
                if (savedIds != null) {
                    // Splits the saved comma string back into entries, e.g. "5,7" becomes
                    // ["5","7"].
                    synchronized(articleIds) { articleIds.addAll(savedIds.split(",")) }
                }
            }
        }

        private suspend fun refreshReplyState() {
            withContext(Dispatchers.IO) {
                if (!UserPreferenceHelper.isLoggedIn()) return@withContext
                val context = AppContext.getApplication()
                val data = CommunitySource.fetchArticleAndReplyCount(
                    context,
                    UserPreferenceHelper.getUserId(context)
                )
                // A null response or payload leaves both the flag and preferences unchanged.
                val stats: ArticleAndReplyCount = data?.data ?: return@withContext
                // Example: replyCount 0 and articleCount 2 give 2 > 0, so the user counts as
                // having replied.
                hasReplied = stats.replyCount + stats.articleCount > 0
                UserPreferenceHelper.getUserPreferences(
                    context, "planet_sp_invitation"
                ).edit().putBoolean("key_replied_article", hasReplied).apply()
            }
        }

    }

    fun updateReplyCount(count: Int) {
        replyCount = count
        // Zero or negative counts are stored but not acted on, so a later resume also does
        // nothing.
        if (replyCount <= 0) return
        GlobalScope.launch(Dispatchers.IO)  {
            if (!UserPreferenceHelper.isLoggedIn()
                || replyTipped
                || hasReplied
                || !NewUserPrefs.shouldShowBeforeDays(AppContext.getApplication(), 1)
            ) return@launch
            if (addArticleId(count.toString())) {
                // Dropping any queued message first means repeated triggers restart the 3-second
                // delay instead of stacking dialogs.
                handler.removeCallbacksAndMessages(null)
                handler.sendEmptyMessageDelayed(0, 3000)
            }
        }
    }

    private fun showReplyDialog() {
        com.galtenor.kxqp.community.widgets.dialog.InvitationReplyDialog.show(
            activity,
            object : com.galtenor.kxqp.community.widgets.dialog.InvitationReplyDialog.InvitationReplyListener() {
                // Only confirmation is forwarded, to the caller's replyCallback.
                override fun onConfirm() {
                    replyCallback()
                }
            }
        )
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Replays the stored count so a dialog cancelled on pause can be scheduled again.
            Lifecycle.Event.ON_RESUME -> updateReplyCount(replyCount)
            // Drops a queued dialog so it never appears while the owner is paused.
            Lifecycle.Event.ON_PAUSE -> handler.removeCallbacksAndMessages(null)
            else -> {}
        }
    }
}
