/*
 * Keeps the article list of a personal favorites page in step with events from elsewhere in the
 * app. Loading and paging come from PageViewModel with an ArticleFilterRepository, filtered by the
 * category passed to setCategoryId. The like and article status methods hand the shared items
 * LiveData to LikeStateManager and CommunityStatusHub, which update it. Favorite events can only
 * remove entries: an unfavorite drops the matching article, and if the list becomes empty
 * pageState switches to the empty page.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.CommunityStatusHub
import com.galtenor.kxqp.community.helper.LikeStateManager
import com.galtenor.kxqp.community.model.entity.Article
import com.galtenor.kxqp.community.model.entity.ArticleStatus
import com.galtenor.kxqp.community.model.entity.FavoriteStatus
import com.galtenor.kxqp.community.model.entity.LikeStatus
import com.galtenor.kxqp.community.repository.ArticleFilterRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel

/**
 * 个人主页收藏列表 ViewModel
 */
class PersonalFavoriteViewModel(application: Application) : PageViewModel<AdapterItem>(application) {

    override fun initRepository() {
        repository = ArticleFilterRepository(getApplication())
    }

    /**
     * Casts repository, so it relies on initRepository having created the ArticleFilterRepository
     * first; the category applies to later loads.
     */
    fun setCategoryId(categoryId: Int) {
        (repository as ArticleFilterRepository).setCategoryId(categoryId)
    }

    /**
     * 更新列表中文章的点赞状态
     */
    fun applyLikeStatus(status: LikeStatus?) {
        LikeStateManager.applyLikeStatus(status, items)
    }

    /**
     * 恢复列表中文章的点赞状态
     */
    fun revertLikeStatus(status: LikeStatus?) {
        LikeStateManager.applyArticleLikeStatus(status, items)
    }

    /**
     * 更新文章状态
     */
    fun updateArticleStatus(status: ArticleStatus?) {
        CommunityStatusHub.moveDigestedArticle(status, items)
    }

    /**
     * 处理文章状态变化，删除文章时从列表中移除
     */
    fun handleArticleStatusRemoval(status: ArticleStatus?) {
        CommunityStatusHub.removeArticleFromList(status, items, this.pageState)
    }

    /**
     * 处理收藏状态变化
     * 收藏页面：列表中的数据都是已收藏的，当取消收藏时移除该项
     */
    fun onFavoriteStatusChanged(event: FavoriteStatus?) {
        // Null events are ignored, and favorite events are ignored too because every listed item
        // is already a favorite.
        event ?: return
        if (event.isFavorite()) {
            // 收藏成功，不需要处理（收藏列表已经包含该项）
            return
        }
        // 取消收藏，从列表中移除
        removeArticleById(event.id)
    }

    /**
     * 根据 ID 从列表中移除文章
     */
    private fun removeArticleById(articleId: Int) {
        val itemList = items.value
        if (itemList.isNullOrEmpty()) {
            return
        }
        val size = itemList.size
        // Scans from the end and stops at the first hit, so only the last matching article is
        // removed; entries that are not Article never match.
        for (index in size - 1 downTo 0) {
            val item = itemList.get(index)
            if (item is Article && item.id == articleId) {
                // 找到匹配的文章，从列表中移除
                val newList = ArrayList<AdapterItem>(size - 1)
                if (index > 0) {
                    newList.addAll(itemList.subList(0, index))
                }
                if (index + 1 < size) {
                    newList.addAll(itemList.subList(index + 1, size))
                }
                // LiveData.setValue must be called on the main thread, so this path expects
                // main-thread callers.
                items.setValue(newList)
                if (newList.isEmpty()) {
                    // 列表为空时切换到空页面状态
                    pageState?.value = 6
                }
                break
            }
        }
    }
}
