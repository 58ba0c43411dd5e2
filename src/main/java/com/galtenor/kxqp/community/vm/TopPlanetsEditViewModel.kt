/*
 * Holds the pinned planet list and a list of other planets for an edit screen, both exposed as
 * LiveData. loadPlanets reads the local cache and a network fetch in parallel, pads the pinned
 * list to five slots with id -3 entries and ends the other list with an id -1 entry. pinPlanet and
 * unpinPlanet move a planet between the two lists from their current values and mark the state
 * dirty. saveTopPlanets then writes the pinned entries before the first placeholder to
 * TopPlanetCache, and only while dirty.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.model.entity.ListResult
import com.galtenor.kxqp.community.repository.TopPlanetCache
import com.galtenor.kxqp.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * 置顶星球编辑页 ViewModel。
 */
class TopPlanetsEditViewModel(app: Application) : AndroidViewModel(app) {

    private val _topPlanets = MutableLiveData<List<Community>>()
    val topPlanets: LiveData<List<Community>> = _topPlanets

    private val _allPlanets = MutableLiveData<List<Community>>()
    val allPlanets: LiveData<List<Community>> = _allPlanets

    private val _limitReached = ZmLiveData<Boolean>()
    val limitReached: LiveData<Boolean> = _limitReached

    private val _saveDone = ZmLiveData<Boolean>()
    val saveDone: LiveData<Boolean> = _saveDone

    /**
     * Set by every pin, unpin and setTopPlanets call and cleared by saveTopPlanets, which does
     * nothing while it is false.
     */
    private var dirty = false

    fun loadPlanets() {
        viewModelScope.launch(Dispatchers.IO) {
            // The cache read and the network fetch run concurrently, and the pinned list is posted
            // before the network result is awaited.
            val localDeferred = async { TopPlanetCache.topPlanets }
            val onlineDeferred = async {
                val data = CommunitySource.fetchPersonalCommunities(getApplication())
                (data?.data as? ListResult<Community>)?.list
            }

            // 置顶列表
            val topIds = mutableSetOf<Int>()
            // A null cache gives an empty list, so all five slots become id -3 padding.
            val localTop = localDeferred.await()?.toMutableList() ?: mutableListOf()
            // Ids are collected before padding, so only real pinned planets are filtered out of
            // the other list.
            localTop.forEach { topIds.add(it.id) }
            // For example, three cached planets give three entries plus two padding entries, and a
            // cache of more than five is kept whole rather than cut.
            while (localTop.size < 5) {
                localTop.add(Community(-3, "未添加"))
            }
            _topPlanets.postValue(localTop)

            // 全部星球：排除置顶 id
            val allList = mutableListOf<Community>()
            val online = onlineDeferred.await()
            if (online != null) {
                val filtered = online.filter { it.id !in topIds }
                // At most 14 unpinned planets are kept, so with the -1 entry added below the list
                // holds at most 15, the bound that unpinPlanet checks.
                allList.addAll(if (filtered.size > 14) filtered.subList(0, 14) else filtered)
            }
            // Appended even when the fetch returns null, so the list is never empty.
            allList.add(Community(-1, "全部"))
            _allPlanets.postValue(allList)
        }
    }

    fun notifyLimitReached() {
        _limitReached.postValue(true)
    }

    fun pinPlanet(community: Community?) {
        community ?: return
        val top = mutableListOf<Community>()
        // Copies the current value so that a new list instance is posted.
        _topPlanets.value?.let { top.addAll(it) }

        // 没有占位项时下标取列表长度
        var nullIndex = top.indexOfFirst { it.isTopPlaceholder }
        // With no placeholder the index becomes the size, so five filled slots give 5, which hits
        // the limit and returns with only a toast.
        if (nullIndex < 0) nullIndex = top.size
        if (nullIndex >= 5) {
            ToastUtil.showToast(getApplication(), "置顶数量达到上限~")
            return
        }
        // Fills the first placeholder slot, keeping earlier pins in their order.
        top[nullIndex] = community
        _topPlanets.postValue(top)

        val current = _allPlanets.value
        if (current != null) {
            val newAll = mutableListOf<Community>()
            var removed = false
            // Drops every entry with the pinned id, and the list is posted only if one was found.
            for (c in current) {
                if (c.id != community.id) {
                    newAll.add(c)
                } else {
                    removed = true
                }
            }
            if (removed) {
                _allPlanets.postValue(newAll)
            }
        }
        dirty = true
    }

    fun unpinPlanet(planet: Community) {
        val top = mutableListOf<Community>()
        // Drops placeholders and the unpinned id, which shifts later pins forward before the list
        // is re-padded to five.
        _topPlanets.value?.forEach {
            if (!it.isTopPlaceholder && it.id != planet.id) {
                top.add(it)
            }
        }
        while (top.size < 5) {
            top.add(Community(-3, "未添加"))
        }
        _topPlanets.postValue(top)

        val current = _allPlanets.value
        // A list that is already full (14 planets plus the -1 entry) does not grow.
        if (current != null && current.size < 15) {
            val newAll = mutableListOf<Community>()
            var contains = false
            for (c in current) {
                if (c.id == planet.id) contains = true
                newAll.add(c)
            }
            if (!contains) {
                // Inserts before the last entry so the -1 entry stays at the end, e.g. size 4
                // gives index 3, and an empty list gives index 0.
                newAll.add(max(newAll.size - 1, 0), planet)
                _allPlanets.postValue(newAll)
            }
        }
        dirty = true
    }

    /**
     * 直接修改 LiveData 中的列表，不重新 postValue
     */
    fun setTopPlanets(data: List<Community>) {
        // Mutates the list instance that observers already hold, so they are not notified.
        val current = _topPlanets.value as MutableList<Community>?
        if (current != null) {
            current.clear()
            current.addAll(data)
        }
        dirty = true
    }

    /**
     * 保存置顶星球列表。
     */
    fun saveTopPlanets() {
        if (!dirty) return
        val saveList = mutableListOf<Community>()
        val planets = _topPlanets.value
        if (planets != null) {
            for (it in planets) {
                // Stops at the first placeholder, so any entries after it are not saved.
                if (it.isTopPlaceholder) break
                saveList.add(it)
            }
        }
        TopPlanetCache.saveTopPlanets(saveList)
        _saveDone.postValue(true)
        dirty = false
    }

    /**
     * 获取置顶星球 id 字符串，以逗号分隔
     */
    fun getTopPlanetIds(): String? {
        val planets = _topPlanets.value ?: return null
        val sb = StringBuilder()
        for (c in planets) {
            if (c.isTopPlaceholder) continue
            sb.append(c.id).append(",")
        }
        // Trims the trailing comma, so ids 7 and 12 give "7,12", and a list of only placeholders
        // gives an empty string.
        if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }
}
