/*
 * Runs a debounced community search used to pick items to pin to the top, and marks results that
 * are already pinned. Text from setQuery passes through null filtering, a 500 ms debounce and
 * deduplication, then query() runs on the IO dispatcher, and a newer query cancels an older one
 * still running. Results fill statusLiveData and dataLiveData. Call setSelectedIds before
 * searching so the checked flags and the pin limit use the right ids.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.CommunityHelper2
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.vm.base.LoadStatusViewModel
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.util.ToastUtil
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

class SearchPlanetsForTopViewModel(application: Application) :
    LoadStatusViewModel<List<Community>>(application) {

    /**
     * Starts as null, which the filter drops, so nothing is searched until setQuery supplies a
     * non-null value.
     */
    private val queryFlow = MutableStateFlow<String?>(null)

    private var selectedIds: Set<Int>? = null

    init {
        queryFlow
            .filter { it != null }
            .debounce(500)
            // A repeated query is only skipped while the status is 1
            .distinctUntilChanged { old, new ->
                Log.e("Ant", "distinctUntilChanged: $old, $new")
                old == new && statusLiveData.value == 1
            }
            .transformLatest { emitAll(flow { emit(query()) }) }
            .flowOn(Dispatchers.IO)
            .onEach {
                // An empty string gets past the null filter, so this forces status 1 whatever
                // state the response carries.
                statusLiveData.value = if (queryFlow.value.isNullOrEmpty()) 1 else it.state
                dataLiveData.value = it.data
            }
            .flowOn(Dispatchers.Main)
            .launchIn(viewModelScope)
    }

    public fun setSelectedIds(selectedIds: String?) {
        // Parts that are not integers are dropped, so "3,a,7" gives {3, 7}. A null argument clears
        // the set.
        this.selectedIds = selectedIds?.split(",")?.mapNotNull { it.toIntOrNull() }?.toSet()
    }

    public fun canAddTop(planet: Community?): Boolean {
        if (planet == null) return false
        if (planet.checked) {
            ToastUtil.showToast(getApplication(), "已置顶该${CommunityHelper2.getCommunityName()}")
            return false
        }
        // A null set counts as zero, so the limit only applies once five ids have been parsed.
        if ((selectedIds?.size ?: 0) >= 5) {
            ToastUtil.showToast(getApplication(), "置顶数量到达上限~")
            return false
        }
        return true
    }

    public fun setQuery(query: String?) {
        queryFlow.value = query
    }

    override fun fetchResponse(): ResponseData<List<Community>>? {
        val query = queryFlow.value
        Log.e("Ant", "fetchData: $query")
        // Returns early for a null or empty query, before any call to CommunitySource.
        if (query.isNullOrEmpty()) return null
        val response = CommunitySource.searchPlanets(getApplication(), query) ?: return null
        return ResponseData<List<Community>>()
            .apply {
                code = response.code
                // Marks a result checked when its id is in selectedIds. apply changes the list in
                // place and returns that same list.
                data = response.data?.list?.apply {
                    forEach {
                        it.checked = selectedIds?.contains(it.id) ?: false
                    }
                }
                msg = response.msg
            }
    }
}
