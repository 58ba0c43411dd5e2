/*
 * Searches voice rooms by room ID as the query text changes. Non-null queries are debounced by 500
 * ms. Each surviving query then runs query() on the IO dispatcher, and a newer query cancels a run
 * still in progress. The results update statusLiveData and dataLiveData. fetchResponse reads the
 * current query and wraps the single room from CommunitySource in a one-element list.
 */
package com.galtenor.kxqp.im.vm

import android.app.Application
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.LoadResult
import com.galtenor.kxqp.community.vm.base.LoadStatusViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import kotlinx.coroutines.Dispatchers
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

class SearchVoiceRoomViewModel(application: Application) :
    LoadStatusViewModel<List<VoiceRoomInfo>>(application) {
    private val queryFlow = MutableStateFlow<String?>(null)

    /**
     * 设置查询条件
     */
    fun setQuery(query: String?) {
        queryFlow.value = query
    }

    // 查询词变化后防抖，再在 IO 线程查询，结果回到主线程更新
    init {
        queryFlow.filter { it != null }
            .debounce(500)
            .distinctUntilChanged { old, new ->
                Log.e("Kite", "distinctUntilChanged: $old, $new")
                // A repeated query is dropped only while the last status is 1. If the same text
                // follows a failed search, the search runs again.
                old == new && statusLiveData.value == 1
            }
            .transformLatest {
                // transformLatest cancels the search for an older query when a new query gets
                // through.
                emitAll(flow<LoadResult<List<VoiceRoomInfo>>> { emit(query()) })
            }
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                // 查询词为空时状态固定为 1
                statusLiveData.value = if (queryFlow.value.isNullOrEmpty()) {
                    // A query that is empty after debouncing reports status 1, even though the
                    // result data is still published.
                    1
                } else {
                    result.state
                }
                dataLiveData.value = result.data
            }
            .flowOn(Dispatchers.Main)
            .launchIn(viewModelScope)
    }

    /**
     * 获取数据
     */
    override fun fetchResponse(): ResponseData<List<VoiceRoomInfo>>? {
        // This reads the latest query at fetch time, not the value that triggered the flow.
        val query = queryFlow.value
        Log.e("Kite", "fetchData: $query")
        val resp = CommunitySource.fetchVoiceRoomInfoByRoomId(getApplication(), query)
        return resp?.let { response ->
            ResponseData<List<VoiceRoomInfo>>().also { result ->
                result.code = response.code
                result.msg = response.msg
                val respData = response.data
                // If there is no room or its id is 0 or less, result.data stays unset, and only
                // the code and message are passed on.
                if (respData != null && respData.id > 0) {
                    result.data = arrayListOf(respData)
                }
            }
        }
    }
}
