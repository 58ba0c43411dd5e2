/*
 * Pages through the fans list, 20 per page by default, and returns items without further parsing.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.repository.paging.PageRepository
import com.galtenor.kxqp.gs.bean.FollowUserItem

/**
 * @功能: 粉丝 Repository
 */
class FollowUserRepository(
    application: Application,
    pageSize: Int = 20
) : PageRepository<FollowUserItem>(application, pageSize) {

    override fun loadItems(): MutableList<FollowUserItem>? {
        val result = CommunitySource.fetchFansList(application, page, pageSize)
        // Null means the fetch failed or the code was not 1. A success without a list gives an
        // empty ArrayList.
        return result?.takeIf { it.code == 1 }?.let { it.data?.list ?: ArrayList() }
    }
}
