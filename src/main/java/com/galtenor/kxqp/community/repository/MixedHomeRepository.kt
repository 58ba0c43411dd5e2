/*
 * Pages through all communities, 40 per page by default. On the first page only, a horizontal row
 * of up to 10 frequently accessed communities is placed on top, followed by a title row.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.HorizontalScroll
import com.galtenor.kxqp.community.model.entity.Title
import com.galtenor.kxqp.community.repository.paging.PageRepository

/**
 * @功能: 星球列表，第一页顶部附带最近常逛
 */
class MixedHomeRepository(
    application: Application,
    pageSize: Int = 40
) : PageRepository<AdapterItem>(application, pageSize) {

    override fun loadItems(): MutableList<AdapterItem>? {
        val result = CommunitySource.fetchCommunities(application, page, pageSize)
        // A failed main fetch returns null before the second request is made.
        if (result == null) return null

        val list = result.takeIf { it.code == 1 }?.let {
            PreParseListHelper.preParseAll(it.data?.list)
        }
        if (list == null) return null

        // The accessed-communities request runs only when page is 0. A failure, a non-1 code or an
        // empty list there simply leaves out the row.
        val accessCommunity = if (page == 0) {
            // 访问频率大的列表
            CommunitySource.fetchAccessedCommunities(application, 0, 10)
                ?.takeIf { it.code == 1 && !it.data?.list.isNullOrEmpty() }
                ?.let {
                    HorizontalScroll<AdapterItem>(
                        "最近常逛",
                        PreParseListHelper.preParseAll(it.data.list)
                    ).apply {
                        itemViewType = 17
                    }
                }
        } else {
            null
        }

        if (accessCommunity != null) {
            // The title is added only when communities follow it, so an empty first page holds
            // just the scrolling row.
            if (list.isNotEmpty()) {
                list.add(0, Title("全部星球"))
            }
            // Inserted after the title so the row sits at index 0 and the title at index 1.
            list.add(0, accessCommunity)
        }
        return list
    }
}
