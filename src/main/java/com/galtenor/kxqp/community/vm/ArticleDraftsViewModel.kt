/*
 * Exposes the repository's drafts, a prepared copy of them, and the draft the user picked.
 * getDrafts returns the repository LiveData, created on first use. saveDrafts fills each draft's
 * relative time on IO, caching by id, and posts the result to getDraftsLive.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.ZmLiveData
import com.galtenor.kxqp.community.model.entity.ArticleDraft
import com.galtenor.kxqp.community.repository.ArticleDraftRepository
import com.galtenor.kxqp.ui.comment.CommentTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * 草稿箱
 * */
class ArticleDraftsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Written from IO coroutines, which may run on different threads.
     */
    private val draftCache = ConcurrentHashMap<Long, ArticleDraft>()
    /**
     * The NONE mode gives no guard against a concurrent first access, so getDrafts should be
     * called from one thread.
     */
    private val draftsSource: LiveData<List<ArticleDraft>> by lazy(LazyThreadSafetyMode.NONE) {
        ArticleDraftRepository.getAllDrafts()
    }
    private val draftsData = MutableLiveData<List<ArticleDraft>>()
    private val draftsLive: LiveData<List<ArticleDraft>> = draftsData

    private val draftSelection = ZmLiveData<ArticleDraft>()
    private val selectedDraft: LiveData<ArticleDraft> = draftSelection

    fun getDrafts(): LiveData<List<ArticleDraft>> {
        return draftsSource
    }

    fun getDraftsLive(): LiveData<List<ArticleDraft>> {
        return draftsLive
    }

    fun getSelectedDraft(): LiveData<ArticleDraft> {
        return selectedDraft
    }

    fun loadDrafts() {
        viewModelScope.launch(Dispatchers.IO) {
            ArticleDraftRepository.clearAll()
        }
    }

    fun deleteDraft(draft: ArticleDraft?) {
        draft?.let {
            viewModelScope.launch(Dispatchers.IO) {
                ArticleDraftRepository.delete(it)
            }
        }
    }

    fun selectDraft(draft: ArticleDraft?) {
        draft?.let {
            draftSelection.value = it
        }
    }

    fun saveDrafts(list: List<ArticleDraft>?) {
        if (list.isNullOrEmpty()) {
            // An empty or null list clears the prepared data at once through setValue, so this
            // path must run on the main thread.
            draftsData.value = null
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val assembly = ArrayList<ArticleDraft>().also {
                list.forEach { draft ->
                    var result: ArticleDraft
                    val cache = draftCache[draft.id]
                    // A draft that differs from the cached one for its id gets its time text
                    // recomputed from datetime divided by 1000 and replaces the cache entry;
                    // otherwise the cached object is reused.
                    if (draft != cache) {
                        draft.time = CommentTimeFormatter.formatTimeAgo(getApplication(), draft.datetime/1000)
                        draftCache[draft.id] = draft
                        result = draft
                    } else {
                        result = cache!!
                    }
                    it.add(result)
                }
            }
            draftsData.postValue(assembly)
        }
    }
}
