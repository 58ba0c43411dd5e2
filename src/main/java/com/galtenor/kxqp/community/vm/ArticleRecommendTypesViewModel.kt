/*
 * Loads a list of type strings at most once while a non-empty list is held, fetching on the IO
 * dispatcher and assigning the result on the main thread for observers of types.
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
 * 论坛文章推荐分类
 */
class ArticleRecommendTypesViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField
    val types = MutableLiveData<ArrayList<String>>()

    fun loadTypes() {
        // A null or empty list does not count as loaded, so a failed or empty fetch lets the next
        // call try again.
        if (types.value?.isNotEmpty() == true) return
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                val typeList = CommunitySource.fetchArticleTypes(getApplication<Application>())
                typeList?.data?.list
            }
            // A null result, or a list that is not an ArrayList, sets types to null.
            types.value = list as? ArrayList<String>
        }
    }
}
