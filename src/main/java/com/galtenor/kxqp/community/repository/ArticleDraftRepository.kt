/*
 * Exposes article draft storage as static calls that forward to one DAO. The DAO is resolved
 * lazily from the app-wide repository, so nothing touches the database until a method is first
 * called.
 */
package com.galtenor.kxqp.community.repository

import androidx.lifecycle.LiveData
import com.galtenor.kxqp.community.model.entity.ArticleDraft
import com.galtenor.kxqp.database.AppDatabase
import com.galtenor.kxqp.database.ArticleDraftDao
import com.galtenor.kxqp.repository.AppRepository
import com.zero.support.core.AppContext

/**
 * @Description: 文章草稿
 */
object ArticleDraftRepository {

    private val draftDao: ArticleDraftDao by lazy {
        (AppRepository.getInstance(AppContext.getApplication())
            .getDatabase() as AppDatabase).gameDao
    }

    /**
     * Returns LiveData, so callers observe changes to the drafts rather than reading one snapshot.
     */
    @JvmStatic
    fun getAllDrafts(): LiveData<List<ArticleDraft>> = draftDao.getDrafts()

    @JvmStatic
    fun getDraftCount(): LiveData<Int> = draftDao.getDraftCount()

    @JvmStatic
    fun insert(draft: ArticleDraft): Long = draftDao.insert(draft)

    @JvmStatic
    fun delete(draft: ArticleDraft) = draftDao.delete(draft)

    @JvmStatic
    fun delete(drafts: List<ArticleDraft>) = draftDao.delete(drafts)

    @JvmStatic
    fun clearAll() = draftDao.clearDrafts()
}
