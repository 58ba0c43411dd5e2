/*
 * Keeps an in-memory set of community ids that follows the user's login state. The first access to
 * the object runs its init block, which starts observing login state. A logged-in signal launches
 * a background fetch of the user's moderator communities and rebuilds the set from the reply. Any
 * other value, false or null, empties the set. Callers query or edit the set by id from any
 * thread.
 */
package com.galtenor.kxqp.community.helper

import com.android.spush.AppLifecycleOwner
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager
import com.zero.support.core.AppContext
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CommunityReadCache {
    /**
     * Used as a concurrent set: only the keys matter, and every stored value is Unit.
     */
    private val readCommunityIds: ConcurrentHashMap<Int, Any> = ConcurrentHashMap()

    @JvmStatic
    fun contains(id: Int): Boolean {
        return readCommunityIds.containsKey(id)
    }

    @JvmStatic
    fun markRead(id: Int): Any? {
        // Returns the previous value, so Unit means the id was already present and null means it
        // was newly added.
        return readCommunityIds.put(id, Unit)
    }

    @JvmStatic
    fun unmarkRead(id: Int): Any? {
        return readCommunityIds.remove(id)
    }

    @JvmStatic
    private fun clearAll() {
        readCommunityIds.clear()
    }

    /**
     * Runs once, on first access to the object, so login changes are not observed until something
     * touches the cache.
     */
    init {
        val owner = AppLifecycleOwner.get()
        val application = AppContext.getApplication()
        LoginStateManager.getInstance(application).loginState.observe(owner) {
            onLoginStateChanged(it)
        }
    }

    private fun onLoginStateChanged(isLogin: Boolean?) {
        if (isLogin == true) {
            GlobalScope.launch {
                fetchCommunities()
            }
        } else {
            clearAll()
        }
    }

    /**
     * 重新拉取社区 id 并写入缓存
     */
    private suspend fun fetchCommunities() = withContext(Dispatchers.IO) {
        val application = AppContext.getApplication()
        val response = CommunitySource.fetchModeratorCommunities(
            application,
            CommunityWebHelper.getUserId(application).toString()
        )
        // Only a code of 1 replaces the cache; a null response or any other code keeps the old
        // ids. For example, a list holding ids 3 and 7 plus a null entry leaves exactly {3, 7}.
        if (response?.code == 1) {
            clearAll()
            response.data?.list?.forEach { community ->
                community?.let {
                    markRead(it.id)
                }
            }
        }
    }
}
