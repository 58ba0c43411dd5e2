/*
 * Holds one on/off flag that is fetched off the main thread and exposed read-only as LiveData;
 * callers observe enabled and call loadEnabled to fill or refresh it.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.model.api.CommunitySource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 文章功能开关
 */
class ArticleFuncViewModel(application: Application) : AndroidViewModel(application) {
    private val enabledData = MutableLiveData<Boolean>()
    val enabled: LiveData<Boolean>
        get() = enabledData

    fun loadEnabled() {
        viewModelScope.launch(Dispatchers.IO) {
            val enabled = CommunitySource.fetchEditArticleFunc(getApplication<Application>())
            // A null response, missing data or missing ok field all post false, so observers never
            // get null from this path.
            enabledData.postValue(enabled?.data?.ok ?: false)
        }
    }
}
