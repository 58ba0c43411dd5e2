/*
 * Publishes the personal games list after merging it with the apps held by AppRepository. Paged
 * items from PersonalGameRepository and the app list observed from AppRepository both feed one
 * MediatorLiveData. Each change launches a coroutine in viewModelScope that runs
 * DownloadStateMerger.mergeList on Dispatchers.Default and then sets the result on the main
 * thread. getItems is overridden to return this merged LiveData, so observers see merged lists
 * rather than the raw page items.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.DownloadStateMerger
import com.galtenor.kxqp.community.repository.PersonalGameRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonalGamesViewModel(application: Application) : PageViewModel<GaltenorAppInfo>(application) {
    private val gamesLiveData = MediatorLiveData<List<GaltenorAppInfo>>()
    private val gameDataHolder = DownloadStateMerger()

    init {
        // 列表数据变化时，与本地应用数据比较后更新
        gamesLiveData.addSource(items) { games ->
            viewModelScope.launch {
                val serverData = AppRepository.getInstance(getApplication()).getAllApps()
                compareLists(games, serverData)
                gamesLiveData.value = games
            }
        }

        // AppRepository 数据发生变化时重新比较
        gamesLiveData.addSource(AppRepository.getInstance(getApplication()).observeApps()) { serverData ->
            viewModelScope.launch {
                val localData = items.value
                if (!localData.isNullOrEmpty()) {
                    // 创建副本进行比较
                    val localDataCopy = AppRepository.copyParcelables(localData)
                    if (localDataCopy != null) {
                        compareLists(localDataCopy, serverData)
                        gamesLiveData.value = localDataCopy
                    } else {
                        gamesLiveData.value = null
                    }
                }
            }
        }
    }

    override fun initRepository() {
        repository = PersonalGameRepository(getApplication())
    }

    override fun getItems(): LiveData<List<GaltenorAppInfo>> {
        return gamesLiveData
    }

    fun setSortOrder(sortOrder: Int) {
        val personalGameRepository = repository as PersonalGameRepository
        // Stores the given value in the repository's userId property.
        personalGameRepository.userId = sortOrder
    }

    /**
     * mergeList's Boolean result is passed back, but neither caller uses it.
     */
    private suspend fun compareLists(games: List<GaltenorAppInfo>?, apps: List<GaltenorAppInfo>?): Boolean {
        return withContext(Dispatchers.Default) {
            gameDataHolder.mergeList(games, apps)
        }
    }
}
