/*
 * Runs an article search from a keyword. setKeyword writes to a StateFlow, and the pipeline built
 * in init drops nulls and waits for 500 ms of quiet. It then sets the keyword on the
 * ArticleSearchRepository and calls refresh on Dispatchers.IO. transformLatest cancels an
 * unfinished search when a newer keyword arrives, and the pipeline lives as long as
 * viewModelScope.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import android.util.Log

import androidx.lifecycle.viewModelScope

import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.repository.ArticleSearchRepository
import com.galtenor.kxqp.community.vm.base.VersionPageViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.transformLatest

/**
 * 搜索帖子ViewModel
 */
class SearchArticlesViewModel(application: Application) :
    VersionPageViewModel<AdapterItem>(application) {

    /**
     * Starts as null so no search runs until a keyword is set. StateFlow never re-emits a value
     * equal to its current one.
     */
    private val keywordState = MutableStateFlow<String?>(null)

    init {
        DebouncedKeywordFlow(keywordState)
            .debounce(500)
            .distinctUntilChanged { old, new ->
                Log.e("Rowan", "distinctUntilChanged: $old, $new")
                // A repeated keyword is dropped only while pageState is 1. For example, "abc"
                // followed by "abc" with pageState 2 searches again.
                old == new && pageState.value == 1
            }
            .transformLatest {
                emitAll(flow<Unit> {
                    //搜索repository 设置关键字、刷新数据
                    (repository as ArticleSearchRepository).setKeyword(it)
                    // Runs on Dispatchers.IO because of flowOn below.
                    refresh()
                    emit(Unit)
                })
            }
            .flowOn(Dispatchers.IO)
            .launchIn(viewModelScope)
    }

    /**
     * The cast holds only because initRepository assigns an ArticleSearchRepository.
     */
    fun setSearchPage(searchType: Int) {
        (repository as ArticleSearchRepository).setSearchType(searchType)
    }

    /**
     * 设置搜索关键字
     */
    fun setKeyword(keyword: String?) {
        keywordState.value = keyword
    }

    override fun initRepository() {
        repository = ArticleSearchRepository(getApplication())
    }

    // Passes on only the non-null keywords
    private class DebouncedKeywordFlow(private val keywords: Flow<String?>) : Flow<String> {
        override suspend fun collect(collector: FlowCollector<String>) {
            keywords.collect { keyword ->
                keyword?.let { collector.emit(it) }
            }
        }
    }

}
