/*
 * Backs a planet category detail page: a paged article list from ArticleListRepository plus a
 * separately fetched PlanetClassifyDetail header. refresh starts fetchDetail on the ThreadPool IO
 * pool, which posts the detail for the current classifyId and sortType, and then lets
 * PageViewModel reload the list. setClassifyId and setSortType push their values into the
 * repository, and sortType also decides how CommunityStatusHub applies digest and plate changes to
 * items. The remaining methods forward like, identity, role group and deletion events to
 * LikeStateManager and CommunityStatusHub, which edit the shared items LiveData.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.CommunityStatusHub
import com.galtenor.kxqp.community.helper.LikeStateManager
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.ArticleStatus
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup
import com.galtenor.kxqp.community.model.entity.LikeStatus
import com.galtenor.kxqp.community.model.entity.PlanetClassifyDetail
import com.galtenor.kxqp.community.repository.ArticleListRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel
import com.galtenor.kxqp.gs.thpool.ThreadPool

class PlanetClassifyDetailViewModel(application: Application) : PageViewModel<AdapterItem>(application) {

    private var sortType = 0
    private var classifyId = 0

    private val detailLiveData = MutableLiveData<PlanetClassifyDetail?>()

    fun getDetailLiveData(): LiveData<PlanetClassifyDetail?> {
        return detailLiveData
    }

    private fun fetchDetail() {
        ThreadPool.io {
            val detailResponse = CommunitySource.fetchPlanetClassifyDetail(
                getApplication<Application>(),
                classifyId,
                sortType
            )
            // A null response keeps the previous detail, while a response whose data is null posts
            // null.
            if (detailResponse != null) {
                detailLiveData.postValue(detailResponse.data)
            }
        }
    }

    override fun refresh() {
        fetchDetail()
        super.refresh()
    }

    // 设置 分类 id
    fun setClassifyId(id: Int) {
        // The id goes into the repository's sortOrder property and is read by fetchDetail, so it
        // takes effect on the next refresh.
        classifyId = id
        (repository as ArticleListRepository).sortOrder = id
    }

    // 设置 排序类型，之前已设置过时触发刷新
    fun setSortType(type: Int) {
        // Stores the first non-zero type without refreshing and refreshes on later changes: from
        // 0, setSortType(2) only stores 2, then setSortType(3) stores 3 and refreshes, and a
        // repeated setSortType(3) does nothing.
        val isChanged = sortType != 0
        if (sortType != type) {
            sortType = type
            (repository as ArticleListRepository).categoryId = type
            if (isChanged) {
                refresh()
            }
        }
    }
    
    /**
     * 应用关键词过滤
     */
    fun applyKeywordFilter(keyword: String?): Boolean {
        // Returns the repository's result unchanged.
        return (repository as ArticleListRepository).updateKeyword(keyword)
    }

    override fun initRepository() {
        repository = ArticleListRepository(getApplication())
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
     * 按当前排序类型更新文章状态
     */
    fun updateArticleStatus(status: ArticleStatus?) {
        CommunityStatusHub.applyDigestPlateChange(sortType, status, items, pageState)
    }

    /**
     * 按当前排序类型恢复文章状态
     */
    fun revertArticleStatus(status: ArticleStatus?) {
        CommunityStatusHub.applyPlateChange(sortType, status, items, pageState)
    }

    /**
     * 更新列表中的身份标记
     */
    fun applyArticleMark(event: ArticleStatus?) {
        CommunityStatusHub.applyIdentityToList(event, items)
    }

    /**
     * 更新列表中的身份组名称
     */
    fun applyRoleGroup(event: CommunityRoleGroup?) {
        CommunityStatusHub.applyRoleGroupNameToList(event, items)
    }

    /**
     * 清除列表中的身份组
     */
    fun revertRoleGroup(event: CommunityRoleGroup?) {
        CommunityStatusHub.clearRoleGroupInList(event, items)
    }

    /**
     * 删除文章
     */
    fun applyArticleDeletion(status: ArticleStatus?) {
        CommunityStatusHub.removeArticleFromList(status, items, this.pageState)
    }

    /**
     * 清除列表中的身份标记
     */
    fun updateArticlePin(articleStatus: ArticleStatus?) {
        CommunityStatusHub.clearIdentityInList(articleStatus, items)
    }

}
