/*
 * Room access to the article_draft table. Drafts are inserted, observed as LiveData newest first
 * along with their count, and deleted singly, as a list or all at once.
 */
package com.galtenor.kxqp.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.galtenor.kxqp.community.model.entity.ArticleDraft

@Dao
interface ArticleDraftDao {

    /**
     * With IGNORE, an insert that clashes on a key or constraint does nothing, and Room returns -1
     * instead of a new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(draft: ArticleDraft): Long

    /**
     * Room reruns this LiveData query and emits a new list whenever article_draft changes.
     */
    @Query("SELECT * FROM article_draft ORDER BY created_at DESC")
    fun getDrafts(): LiveData<List<ArticleDraft>>

    @Query("SELECT count(*) FROM article_draft")
    fun getDraftCount(): LiveData<Int>

    @Delete
    fun delete(draft: ArticleDraft)

    @Delete
    fun delete(drafts: List<ArticleDraft>)

    @Query("delete from article_draft")
    fun clearDrafts()
}
