/*
 * Pages through a list by a string key. Each successful fetch stores the key its result carries,
 * and fetchPage can read that key through getKey on the next call. A refresh clears the key before
 * fetching, so fetchPage sees an empty key.
 */
package com.galtenor.kxqp.community.repository.paging

import android.app.Application
import android.util.Log
import com.galtenor.kxqp.community.model.entity.OneKeyListResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class KeyPageRepository<T>(private val application: Application) : DataSource2<T> {

    companion object {
        private const val TAG = "KeyPageRepository"
    }

    private var nextKey: String = ""

    protected fun getApplication(): Application {
        return application
    }

    protected fun setKey(key: String) {
        this.nextKey = key
    }

    protected fun getKey(): String {
        return nextKey
    }

    open fun reset() {
        nextKey = ""
    }

    abstract fun fetchPage(isRefresh: Boolean): OneKeyListResult<T>?

    override suspend fun loadData(isRefresh: Boolean): List<T>? {
        return withContext(Dispatchers.IO) {
            if (isRefresh) {
                reset()
            }
            try {
                val result = fetchPage(isRefresh)
                // A null result or a null list leaves the key unchanged and returns null.
                if (result?.list != null) {
                    setKey(result.key)
                    return@withContext result.list
                }
            } catch (e: Exception) {
                // The exception is logged and swallowed, the key keeps its previous value, and
                // null is returned.
                Log.e(TAG, "fetchData: $e")
            }
            return@withContext null
        }
    }
}
