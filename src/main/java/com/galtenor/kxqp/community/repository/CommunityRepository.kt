/*
 * Pages through communities and marks each one as checked when its id is in the set given to
 * setCheckedIds. The selection therefore carries over to every page loaded afterwards.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.repository.paging.PageRepository

/**
 * @功能: 星球分页
 */
class CommunityRepository(
    app: Application,
    pageSize: Int = 20
) : PageRepository<Community>(app, pageSize) {

    // 已选中的社区
    private var checkedIds: Set<Int>? = null

    fun setCheckedIds(ids: Set<Int>?) {
        checkedIds = ids
    }

    fun getCheckedIds(): Set<Int>? {
        return checkedIds
    }

    override fun loadItems(): List<Community>? {
        val result = CommunitySource.fetchCommunities(application, page, pageSize)
        // Returns null on failure. A success without a list gives an empty ArrayList.
        return result?.takeIf { it.code == 1 }?.let { response ->
            response.data?.list?.apply {
                forEach {
                    // A null set leaves every item unchecked, since null == true is false.
                    it.checked = checkedIds?.contains(it.id) == true
                }
            } ?: ArrayList()
        }
    }
}
