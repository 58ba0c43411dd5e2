/*
 * Exposes a feed that splices a horizontal row of recommended users into the paged post list from
 * PageViewModel. The post list (items) and the row (scrollLiveData) are both sources of a
 * MediatorLiveData, and a change to either rebuilds the exposed list from the two. Because of
 * this, getItems never returns the raw post list. Following a user refetches the row, and the
 * status methods hand the raw items to shared helpers.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.CommunityStatusHub
import com.galtenor.kxqp.community.helper.FollowStateHelper
import com.galtenor.kxqp.community.helper.FollowStatusManager
import com.galtenor.kxqp.community.helper.LikeStateManager
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.ArticleStatus
import com.galtenor.kxqp.community.model.entity.FollowStatus
import com.galtenor.kxqp.community.model.entity.HorizontalScroll
import com.galtenor.kxqp.community.model.entity.LikeStatus
import com.galtenor.kxqp.community.model.entity.ListResult
import com.galtenor.kxqp.community.model.entity.User
import com.galtenor.kxqp.community.repository.HotPostRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * “星球-关注”页 ViewModel：维护帖子流，并在列表第二个位置插入推荐用户横滑。
 */
class PlanetsFollowContentViewModel(application: Application) : PageViewModel<AdapterItem>(application) {

    private val followItems = MediatorLiveData<List<AdapterItem>>()
    private val scrollLiveData = MutableLiveData<HorizontalScroll<User>?>()

    init {
        // items 与 scroll 任一变化都需要重编排，利用 MediatorLiveData 合并后统一暴露给 UI。
        followItems.addSource(items) { mergeScrollIntoList(it) }
        followItems.addSource(scrollLiveData) { insertScrollIntoFeed(it) }
    }

    override fun initRepository() {
        repository = HotPostRepository(getApplication())
    }

    override fun getItems(): LiveData<List<AdapterItem>> = followItems

    /**
     * 拉取推荐用户数据并写入 [scrollLiveData]，请求在 IO 线程执行。
     */
    fun loadFollowFeed() {
        // Launched on Main so the result can be assigned with setValue; only the network call
        // moves to IO.
        viewModelScope.launch(Dispatchers.Main) {
            val scrollResult = withContext(Dispatchers.IO) {
                val communityResult = CommunitySource.fetchPlanetKolUsers(getApplication())
                // A code other than 1, a null result, data that isn't a ListResult or a null list
                // all yield null, which clears a row already shown.
                if (communityResult?.code != 1) {
                    null
                } else {
                    val listResult = communityResult.data as? ListResult<User>
                    val users = listResult?.list
                    if (users == null) {
                        null
                    } else {
                        HorizontalScroll("你可能感兴趣的人", users)
                            .setItemViewType(35)
                    }
                }
            }
            scrollLiveData.value = scrollResult
        }
    }

    /**
     * 关注推荐用户，回调结果满足条件时重新加载推荐。
     */
    fun followUser(user: User?) {
        user ?: return
        FollowStateHelper.follow(user.id.toString(), ::onFollowResult)
    }

    private fun onFollowResult(code: Int) {
        val toastShown = FollowStateHelper.showFollowResultToast(getApplication(), code)
        // The recommendations are refetched only when the helper reports that it showed a toast
        // for this code.
        if (toastShown) {
            loadFollowFeed()
        }
    }

    /**
     * 清空推荐横滑。
     */
    fun clearScroll() {
        scrollLiveData.value = null
    }

    /**
     * 帖子列表变化后整合横滑生成渲染列表：
     * - 帖子列表为空时直接追加横滑并更新 pageState。
     * - 否则将横滑插入到第二个位置。
     */
    private fun mergeScrollIntoList(current: List<AdapterItem>?) {
        // Each of the three early exits publishes the post list unchanged, so a missing row, an
        // empty row or a null list still reaches the UI.
        val scroll = scrollLiveData.value ?: run {
            followItems.value = current
            return
        }
        if (scroll.data.isNullOrEmpty()) {
            followItems.value = current
            return
        }
        val list = current?.toMutableList() ?: run {
            followItems.value = current
            return
        }
        // With an empty post list, the row becomes the only entry and pageState gets 1; otherwise
        // it goes to index 1, e.g. [p0, p1] becomes [p0, row, p1] and [p0] becomes [p0, row].
        if (list.isEmpty()) {
            pageState.postValue(1)
            list.add(scroll)
        } else {
            list.add(1, scroll)
        }
        followItems.value = list
    }

    /**
     * 横滑更新后，基于当前帖子列表重新插入横滑。
     */
    private fun insertScrollIntoFeed(scroll: HorizontalScroll<User>?) {
        // Unlike mergeScrollIntoList, this publishes nothing until the post list has a value; once
        // it arrives, the items source inserts the row.
        val currentList = items.value ?: return
        val list = currentList.toMutableList()
        // The !! below are reached only after this check has ruled out a null row.
        if (scroll?.data.isNullOrEmpty()) {
            followItems.value = list
            return
        }
        if (list.isEmpty()) {
            pageState.postValue(1)
            list.add(scroll!!)
        } else {
            list.add(1, scroll!!)
        }
        followItems.value = list
    }

    /**
     * Each status method below gets the raw items rather than followItems; if a helper changes
     * items, the items source splices the row back in.
     */
    fun applyLikeStatus(data: LikeStatus?) {
        LikeStateManager.applyLikeStatus(data, items)
    }

    fun revertLikeStatus(data: LikeStatus?) {
        LikeStateManager.applyArticleLikeStatus(data, items)
    }

    fun applyArticleStatus(data: ArticleStatus?) {
        CommunityStatusHub.moveDigestedArticle(data, items)
    }

    fun revertArticleStatus(data: ArticleStatus?) {
        CommunityStatusHub.removeArticleFromList(data, items, pageState)
    }

    fun applyFollowStatus(data: FollowStatus?) {
        FollowStatusManager.syncFollowState(data, items)
    }
}
