/*
 * Fetches the reply type strings in the background and publishes them through types, skipping the
 * request while a non-empty list is already present.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.model.api.CommunitySource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 论坛文章推荐回复分类
 */
class ArticleReplyRecommendTypesViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val types = MutableLiveData<ArrayList<String>>()

    fun loadTypes() {
        // Only a non-empty list stops the request; null or empty repeats the fetch.
        if (types.value?.isNotEmpty() == true) return
        viewModelScope.launch {
            // The network call runs on IO, and the assignment below resumes on the main thread, so
            // setting value directly is allowed.
            val list = withContext(Dispatchers.IO) {
                val typeList = CommunitySource.fetchArticleReplyTypes(getApplication<Application>())
                typeList?.data?.list
            }
            // The safe cast yields null when the fetch failed or the list type differs.
            types.value = list as? ArrayList<String>
        }
    }
}
