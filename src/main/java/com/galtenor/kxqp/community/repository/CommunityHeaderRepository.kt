/*
 * Loads the key-paged recommended article feed for the community header and persists the paging
 * key in CommunityConfigHelper. Each successful page saves the key the server returns, and reset
 * reloads that saved key. On refresh, a non-empty page is prefixed with a row of the user's first
 * communities and a separator line.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.CommunityConfigHelper
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.Communities
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.model.entity.LineBean
import com.galtenor.kxqp.community.model.entity.OneKeyListResult
import com.galtenor.kxqp.community.repository.paging.KeyPageRepository

/**
 * @功能: 用户星球 Header
 */
class CommunityHeaderRepository(app: Application) : KeyPageRepository<AdapterItem>(app) {

    /**
     * Restores the key last stored by saveKey instead of clearing it, so a reset resumes from the
     * last loaded position.
     */
    override fun reset() {
        setKey(CommunityConfigHelper.getInstance(getApplication()).communityKey)
    }

    override fun fetchPage(refresh: Boolean): OneKeyListResult<AdapterItem>? {
        // A refresh sends type 1 and a load-more sends 0.
        val type = if (refresh) 1 else 0
        val result = CommunitySource.fetchRecommendArticles(getApplication(), getKey(), type)
        return result?.takeIf { it.code == 1 }?.data?.let { wrapper ->
            val listResult = OneKeyListResult<AdapterItem>()
            listResult.key = wrapper.key
            listResult.list = PreParseListHelper.preParseAll(wrapper.list)
            // The key is saved on every successful page, including an empty one.
            saveKey(listResult.key)

            if (refresh && listResult.list.isNotEmpty()) {
                buildTopCommunities()?.let {
                    // Both inserts go to index 0 in reverse order, so the communities row ends at
                    // index 0 and the line at index 1.
                    listResult.list.add(0, LineBean(1, 0x0D000000))
                    listResult.list.add(0, it)
                }
            }
            listResult
        }
    }

    private fun buildTopCommunities(): AdapterItem? {
        val result = CommunitySource.fetchPersonalCommunities(getApplication())
        val data = result?.data
        val list = data?.list
        // Returns null for a missing response, missing data or an empty list, and the refreshed
        // page then has no header row.
        if (list.isNullOrEmpty()) return null

        // 只展示前4个
        val shortList = if (list.size > 4) list.subList(0, 4) else list
        // For example, six communities become the first four plus a "更多星球" entry with id -1, five
        // in all.
        shortList.add(Community(-1, "更多星球"))
        return Communities(shortList)
    }

    private fun saveKey(key: String?) {
        CommunityConfigHelper.getInstance(getApplication()).saveCommunityKey(key)
    }
}
