/*
 * Loads pages of T from a DataSource2 and publishes them through two LiveData streams: the
 * accumulated item list and an integer page state. refresh and loadMore each launch loadPage in
 * viewModelScope. A true flag replaces the list and a false flag appends to it. The repository's
 * getLoadType turns the refresh flag, success and the returned item count into the state code.
 * Subclasses may override refresh or loadPage.
 */
package com.galtenor.kxqp.community.vm.base

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.repository.paging.DataSource2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分页加载,不同的请求需继承此ViewModel
 */
abstract class AbsPageViewModel<T>(app: Application, val repo:DataSource2<T>) : AndroidViewModel(app),Pageable<T> {
    protected val statusLiveData = MutableLiveData<Int>()

    protected val listLiveData = MutableLiveData<List<T>>()

    override fun getPageState(): LiveData<Int> {
        return statusLiveData
    }

    override fun getItems(): LiveData<List<T>> {
        return listLiveData
    }

    open fun refresh() {
        viewModelScope.launch {
            loadPage(true)
        }
    }

    override fun loadMore() {
        viewModelScope.launch {
            loadPage(false)
        }
    }


    @Suppress("BlockingMethodInNonBlockingContext")
    protected open suspend fun loadPage(refresh:Boolean) {
        // Runs the repository call off the main thread, so the status is published with postValue;
        // the list is merged and set on the main thread.
        withContext(Dispatchers.IO) {
            try {
                // A null result counts as failure: the list is left untouched and the state is
                // computed with success false and a count of zero.
                val list:List<T>? = repo.loadData(refresh)
                if(list != null) {
                    // 加载更多时追加到当前列表,否则直接替换
                    withContext(Dispatchers.Main) {
                    val sourceListLiveData = listLiveData.value?.toMutableList()
                    // On refresh, or before any list has been set, the page becomes the whole
                    // list. For example, with 20 items shown, loading 10 more gives 30, while
                    // refreshing with 10 gives 10.
                    val newList: List<T> = if(refresh || sourceListLiveData == null) {
                        list
                    } else {
                        // Load-more appends to a copy: the published value is a new list object,
                        // longer by list.size items.
                        sourceListLiveData.apply {
                            addAll(list)
                        }
                    }
                    listLiveData.value = newList
                    }
                    // The Main block has finished before this runs, so the new list is already set
                    // when the status update is queued.
                    statusLiveData.postValue(repo.getLoadType(refresh, true, list.size))
                } else {
                    statusLiveData.postValue(repo.getLoadType(refresh, false,0))
                }
            } catch (exception:Exception) {
                Log.e("http", "run: ${exception}", )
                exception.printStackTrace()
                Log.e("http", "run: =====", )
                // Any exception, including one thrown inside the Main block, is reported as a
                // failed load with a count of zero.
                statusLiveData.postValue(repo.getLoadType(refresh,false,0))
            }
        }
    }
}
