/*
 * Keeps a paged list of collected games in step with the app repository's app data. A new page
 * from items, or a change to the repository's apps LiveData, starts a coroutine. It copies the
 * page, merges it with the repository's apps through DownloadStateMerger on the default
 * dispatcher, and publishes the copy to appList, which getItems exposes. Removing an uncollected
 * game posts a shortened list to items, which runs the same merge path again.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.DownloadStateMerger
import com.galtenor.kxqp.community.model.entity.GameCollectState
import com.galtenor.kxqp.community.model.entity.GameCollectionResult
import com.galtenor.kxqp.community.repository.CollectedGameRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonalCollectionGamesViewModel(application: Application) :
    PageViewModel<GaltenorAppInfo>(application) {
    /**
     * One merger instance is shared by both change handlers.
     */
    private val gameDataHolder = DownloadStateMerger()

    private val appList = MediatorLiveData<List<GaltenorAppInfo>>().apply {
        addSource(items) {
            onAppListChanged(it)
        }
        val mAppInfoRepository = AppRepository.getInstance(getApplication())
        addSource(mAppInfoRepository.getAppsLiveData()) {
            onCollectionChanged(it)
        }
    }

    private fun onAppListChanged(list: List<GaltenorAppInfo>?) {
        viewModelScope.launch {
            val appInfoRepository = AppRepository.getInstance(getApplication())
            val collectGames = appInfoRepository.getAllApps()
            // A null or empty page is passed through as is; any other page is copied before
            // merging, so the list held by items stays unchanged.
            val temp = if (list.isNullOrEmpty()) list else AppRepository.copyParcelables(list)
            matchCollected(
                temp,
                collectGames
            )
            // viewModelScope runs on the main thread, so value can be set directly; only the merge
            // itself is moved off it.
            appList.value = temp
        }
    }

    /**
     * Matching works on a copy, so the list held by items is not mutated. Nothing happens
     * until a page has loaded.
     */
    private fun onCollectionChanged(list: List<GaltenorAppInfo>?) {
        viewModelScope.launch {
            val value = items.value
            if (value.isNullOrEmpty()) {
                return@launch
            }
            val temp = AppRepository.copyParcelables(value)
            // If the copy comes back null, the null is published without matching.
            if (temp != null) {
                matchCollected(temp, list)
            }
            appList.value = temp
        }
    }

    /**
     * Matches the two lists on the default dispatcher.
     */
    suspend fun matchCollected(
        list: List<GaltenorAppInfo>?,
        apps: List<GaltenorAppInfo>?,
    ) = withContext(Dispatchers.Default) {
        gameDataHolder.mergeList(list, apps)
    }

    override fun getItems(): LiveData<List<GaltenorAppInfo>> {
        return appList
    }

    override fun initRepository() {
        repository = CollectedGameRepository(getApplication())
    }

    fun removeCollectedApp(status: GameCollectState) {
        val preList = appList.value
        if (preList.isNullOrEmpty()) {
            return
        }
        // Only a state that is not a collection removes the game; a collect event leaves the list
        // as is.
        if (GameCollectionResult.isCollection(status.state)) {
            return
        }
        val lastIndex = preList.size - 1
        // The scan runs from the end and stops at the first hit, so only the last entry with that
        // package is removed.
        for (index in lastIndex downTo 0) {
            val appInfo = preList[index]
            if (appInfo.appPackageName == status.pkgName) {
                // Capacity lastIndex is the new size: with 5 items and a match at index 2, indices
                // 0–1 and 3–4 are copied, giving 4.
                val newList = ArrayList<GaltenorAppInfo>(lastIndex)
                if (index > 0) {
                    newList.addAll(preList.subList(0, index))
                }
                if (index < lastIndex) {
                    newList.addAll(preList.subList(index + 1, lastIndex + 1))
                }
                // Posting to items makes onAppListChanged run again, which re-matches and
                // republishes appList.
                items.postValue(newList)
                return
            }
        }
    }
}
