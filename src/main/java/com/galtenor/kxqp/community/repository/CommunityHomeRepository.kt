/*
 * Builds the pages of one community's classified article list, fetching each page with the current
 * community, page, sort order, offset and page size and giving the items listType's view type.
 * When offset is 0 and page is 1, it blocks while three pool tasks fetch topics, rankings and
 * notices, then splices them into the list in a fixed order. A refresh with prefetchEnabled also
 * records the first item's article id in the background. The public fields and the sort order are
 * read on every load, so they must be set before loading.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import android.graphics.Color
import android.text.TextUtils
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.helper.RedPointHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Article
import com.galtenor.kxqp.community.model.entity.CommunityNotice
import com.galtenor.kxqp.community.model.entity.HorizontalScroll
import com.galtenor.kxqp.community.model.entity.LineBean
import com.galtenor.kxqp.community.model.entity.ListResult
import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking
import com.galtenor.kxqp.community.model.entity.Title
import com.galtenor.kxqp.community.model.entity.Topic
import com.galtenor.kxqp.community.repository.paging.PageRepository
import com.galtenor.kxqp.gs.thpool.ThreadPool
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CommunityHomeRepository(application: Application) : PageRepository<AdapterItem>(application) {
    /**
     * Read by loadItems on every fetch, and volatile so that a write from another thread is
     * visible to it.
     */
    @Volatile
    private var sortOrder = ""
    @JvmField
    var communityId = 0
    @JvmField
    var page = 0
    @JvmField
    var prefetchEnabled = false
    @JvmField
    var listType = 3

    /**
     * Always stores the new value but returns true only when TextUtils.equals finds a difference,
     * so passing "hot" twice returns false the second time.
     */
    fun updateSortOrder(sort: String): Boolean {
        val changed = !TextUtils.equals(sortOrder, sort)
        sortOrder = sort
        return changed
    }

    override fun load(isRefresh: Boolean): List<AdapterItem>? {
        val list = super.load(isRefresh)
        // Reports only on a refresh with prefetchEnabled and a non-empty list, and sends id 0 if
        // the first item is not an Article.
        if (prefetchEnabled && isRefresh) {
            if (!list.isNullOrEmpty()) {
                // Report the first article id of the refreshed list in the background
                GlobalScope.launch {
                    val article = if (list[0] is Article) list[0] as Article else null
                    RedPointHelper.saveCount(
                        communityId,
                        page,
                        article?.id ?: 0
                    )
                }
            }
        }
        return list
    }

    override fun loadItems(): List<AdapterItem>? {
        val responseData = CommunitySource.fetchPlanetClassifyArticles(
            application, communityId, page, sortOrder, offset, pageSize
        )
        var data: MutableList<AdapterItem>? = null
        // Only code 1 counts as success; any other code, or a null response, makes this return
        // null.
        if (responseData != null && responseData.code == 1) {
            val result = responseData.data as ListResult<out AdapterItem>?
            data = PreParseListHelper.prepareWithViewType(result?.list, listType)

            // Extras are added only at offset 0 of page 1, so loading further offsets never
            // repeats them.
            if (data != null && offset == 0 && page == 1) {
                insertExtras(data)
            }
        }
        return data
    }

    // Loads topics, rankings and notices in parallel and puts them into the first page
    private fun insertExtras(list: MutableList<AdapterItem>) {
        val topics = ArrayList<Topic>()
        val rankings = ArrayList<SingleCommunityRanking>()
        val notices = ArrayList<CommunityNotice>()
        val threadCount = 3
        // Each task counts down once, so await returns only after all three have finished, which
        // also makes their writes to the three lists visible here.
        val countDownLatch = CountDownLatch(threadCount)
        val taskTopic = Runnable { fillTopics(topics, countDownLatch) }
        val taskRanking = Runnable { fillRankings(rankings, countDownLatch) }
        val taskNotice = Runnable { fillNotices(notices, countDownLatch) }
        ThreadPool.io(taskTopic)
        ThreadPool.io(taskRanking)
        ThreadPool.io(taskNotice)
        try {
            countDownLatch.await()
        } catch (e: InterruptedException) {
            // Restores the interrupt flag and leaves the list without any extras.
            Thread.currentThread().interrupt()
            return
        }

        // Order matters: topics are placed first at an index counted on the articles, then
        // rankings and notices are prepended. With five articles and all three kinds present, the
        // result is a transparent line, the notices, the ranking scroll, a line, two articles, the
        // Title, the topics, then the other three articles.
        if (topics.isNotEmpty()) {
            // An empty list gets the Title at 0, a single item gets it at 1, and anything longer
            // gets it at 2, after the first two items.
            val index = if (list.isEmpty()) 0 else if (list.size > 1) 2 else 1
            list.add(index, Title("话题"))
            list.addAll(index + 1, topics)
        }

        if (rankings.isNotEmpty()) {
            // The divider under the rankings is added only if something follows it.
            if (list.isNotEmpty()) {
                val topSpace = DisplayUtils.dpToPx(6f)
                val bottom = LineBean(1, 0x0D000000).setTop(topSpace)
                list.add(0, bottom)
            }
            val horizontalScroll = HorizontalScroll(rankings).setItemViewType(28)
            list.add(0, horizontalScroll)
        }

        if (notices.isNotEmpty()) {
            val topSpace = DisplayUtils.dpToPx(6f)
            // Rankings already supply a divider, so notices add one only when there are no
            // rankings and the list is non-empty.
            if (rankings.isEmpty() && list.isNotEmpty()) {
                val bottom2 = LineBean(1, 0x0D000000).setTop(topSpace)
                list.add(0, bottom2)
            }
            list.addAll(0, notices)
            val bottom = LineBean(0, Color.TRANSPARENT).setTop(topSpace)
            list.add(0, bottom)
        }
    }

    private fun fillTopics(topics: MutableList<Topic>, countDownLatch: CountDownLatch) {
        val topic = requestTopics()
        if (!topic.isNullOrEmpty()) {
            topics.addAll(topic)
        }
        countDownLatch.countDown()
    }

    private fun fillRankings(rankings: MutableList<SingleCommunityRanking>, countDownLatch: CountDownLatch) {
        val ranking = requestRankings()
        if (!ranking.isNullOrEmpty()) {
            // Stamps the current communityId on each ranking before it is handed over.
            for (ranking1 in ranking) ranking1.communityId = communityId
            rankings.addAll(ranking)
        }
        countDownLatch.countDown()
    }

    private fun fillNotices(notices: MutableList<CommunityNotice>, countDownLatch: CountDownLatch) {
        val notice = requestNotices()
        if (!notice.isNullOrEmpty()) {
            notices.addAll(notice)
        }
        countDownLatch.countDown()
    }

    private fun requestTopics(): List<Topic>? {
        val responseData = CommunitySource.fetchPlatesHotTopics(application, communityId)
        // Unlike loadItems, this does not check the response code; a null response or null data
        // gives null.
        if (responseData != null) {
            val data = responseData.data as ListResult<Topic>?
            if (data != null) {
                return data.list
            }
        }
        return null
    }

    private fun requestRankings(): List<SingleCommunityRanking>? {
        val responseData = CommunitySource.fetchSingleCommunityRankings(application, communityId, 0, 10)
        if (responseData != null) {
            val data = responseData.data as ListResult<SingleCommunityRanking>?
            if (data != null) {
                return data.list
            }
        }
        return null
    }

    private fun requestNotices(): List<CommunityNotice>? {
        val responseData = CommunitySource.fetchCommunityNotices(application, communityId)
        if (responseData != null) {
            val data = responseData.data as ListResult<CommunityNotice>?
            if (data != null) {
                return data.list
            }
        }
        return null
    }
}
