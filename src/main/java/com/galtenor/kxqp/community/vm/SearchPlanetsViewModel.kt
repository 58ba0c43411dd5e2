/*
 * Turns search text into debounced planet searches and publishes each result's status and list
 * through the inherited status and data LiveData. setQuery feeds queryState, and the init pipeline
 * drops null, waits for 500 ms of quiet and runs the search on the IO dispatcher. Results are
 * written on the main thread, and fetchResponse builds the network response from the current
 * query.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.vm.base.LoadStatusViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

/**
 * Description: Search planets view model
 *
 */
@OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
class SearchPlanetsViewModel(application: Application) : LoadStatusViewModel<List<Community>>(application) {
    /**
     * Starts as null, so nothing is searched until setQuery is first called, because the pipeline
     * filters nulls out.
     */
    private val queryState = MutableStateFlow<String?>(null)

    init {
        queryState
        .filter { it != null }
        .debounce(500)
        .distinctUntilChanged { old, new ->
            Log.e("Ant", "distinctUntilChanged: $old, $new")
            // A repeated query counts as a duplicate only while status is 1, so the same text is
            // searched again in any other status.
            old == new && statusLiveData.value == 1
        }
        .transformLatest {
            // transformLatest cancels a search still in progress when a newer query arrives, so
            // only the latest text publishes its result.
            emitAll(flow { emit(query()) })
        }
        .flowOn(Dispatchers.IO)
        .onEach {
            // An empty query forces status 1, whatever state the search result carried.
            statusLiveData.value = if (queryState.value.isNullOrEmpty()) 1 else it.state
            dataLiveData.value = it.data
        }
        .flowOn(Dispatchers.Main)
        .launchIn(viewModelScope)
    }

    fun setQuery(query: String?) {
        queryState.value = query
    }

    override fun fetchResponse(): ResponseData<List<Community>>? {
        val query = queryState.value
        Log.e("Ant", "fetchData: $query")
        if (query.isNullOrEmpty()) {
            return null
        }
        return CommunitySource.searchPlanets(getApplication(), query)?.let {
            ResponseData<List<Community>>().apply {
                code = it.code
                // Only the list inside the payload is kept, while code and msg are copied
                // unchanged.
                data = it.data?.list
                msg = it.msg
            }
        }
    }
}
