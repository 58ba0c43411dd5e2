/*
 * Holds the current search keyword: setKeyword writes it, and keyword exposes it read-only.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * 搜索帖子关键字ViewModel
 */
class SearchKeywordViewModel(application: Application) : AndroidViewModel(application) {

    private val keywordData = MutableLiveData<String>()

    val keyword: LiveData<String>
        get() = keywordData

    fun setKeyword(keyword: String?) {
        // LiveData's value setter must be called on the main thread. Null is stored as given.
        this.keywordData.value = keyword
    }

}
