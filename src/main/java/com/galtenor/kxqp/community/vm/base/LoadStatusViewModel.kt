/*
 * Base class for screens that load a single value of T and expose a numeric load status.
 * Subclasses supply fetchResponse. query calls it on the IO dispatcher and turns its result into a
 * LoadResult of status and data. query does not write to statusLiveData or dataLiveData;
 * subclasses decide when to publish.
 */
package com.galtenor.kxqp.community.vm.base

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.community.model.entity.LoadResult
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class LoadStatusViewModel<T>(application: Application) : AndroidViewModel(application) {
    @JvmField
    protected val statusLiveData = MutableLiveData<Int>()

    @JvmField
    protected val dataLiveData = MutableLiveData<T>()

    fun getStatus(): LiveData<Int> {
        return statusLiveData
    }

    fun getData(): LiveData<T> {
        return dataLiveData
    }

    protected suspend fun query(): LoadResult<T?> = withContext(Dispatchers.IO) {
        var data: T? = null
        // 1: 有数据, 6: 数据为空, 2: 请求失败
        var status = 2
        try {
            val response = fetchResponse()
            // Only response code 1 counts as success. Null data or an empty List gives 6, and a
            // non-empty list or any non-list value gives 1. Any other code, or a null response,
            // keeps status 2 and data null.
            if (response?.code == 1) {
                data = response.data
                status = data?.let { t ->
                    when (t) {
                        is List<*> -> {
                            if (t.isNotEmpty()) 1 else 6
                        }
                        else -> 1
                    }
                } ?: 6
            }
        } catch (e: Exception) {
            // A thrown exception leaves whatever status and data were set before it.
            Log.e("LoadStatusViewModel", "query: ${e.message}")
            e.printStackTrace()
        }
        LoadResult(status, data)
    }

    protected abstract fun fetchResponse(): ResponseData<T>?
}
