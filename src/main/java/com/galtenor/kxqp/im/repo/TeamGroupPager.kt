/*
 * Pages through a planet's voice rooms as adapter items. On page 0 it first reloads the full list
 * of room ids. Every page then takes its slice of those ids, fetches those rooms in one
 * comma-joined request and pre-parses them. Page 0 also gets a header: game maps with a tag, or,
 * if no maps exist, the planet's WeChat group. Both are fetched in parallel on the IO pool while
 * the caller waits. cachedIds is shared across pages, so page 0 must load before later pages can
 * return anything.
 */
package com.galtenor.kxqp.im.repo

import android.app.Application
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.helper.PreParseListHelper
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.GameMaps
import com.galtenor.kxqp.community.model.entity.TeamRequirementChild
import com.galtenor.kxqp.community.repository.paging.PageRepository
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.im.entity.WechatGroup
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

class TeamGroupPager(application: Application) :
    PageRepository<AdapterItem>(application) {

    /**
     * Used by the id, maps and group requests. A value of 0 or less suppresses the page-0 header.
     */
    @JvmField
    var planetId: Int = 0
    private var tagId = 0
    private var tagName: String? = null
    /**
     * Filled only when page 0 loads; later pages read slices of it.
     */
    private val cachedIds = mutableListOf<Int>()

    /**
     * A null argument keeps the previously chosen tag.
     */
    fun setTeamRequirement(teamRequirement: TeamRequirementChild?) {
        teamRequirement?.let {
            tagId = it.id
            tagName = it.name
        }
    }

    override fun loadItems(): MutableList<AdapterItem>? {
        if (page == 0) {
            // A failed id refresh makes the whole first page return null.
            if (!refreshIds()) return null
        }

        val idList = StringBuilder()
        // Each page takes its slice of cachedIds; e.g. page 2, pageSize 10 and 25 cached ids
        // give ids 20..24 and requestCount 5.
        var requestStart = page * pageSize
        val requestEnd = requestStart + pageSize
        var requestCount = 0
        while (requestStart < requestEnd && requestStart < cachedIds.size) {
            if (idList.isNotEmpty()) idList.append(",")
            idList.append(cachedIds[requestStart])
            requestCount++
            requestStart++
        }

        // A page past the end of the cached ids returns an empty list without a network call.
        val items = if (idList.isEmpty()) {
            mutableListOf()
        } else {
            // A null result or any code other than 1 gives null items, and no header is added.
            CommunitySource.fetchVoiceRooms(application, idList.toString())?.let { result ->
                if (result.code == 1) {
                    val listData = result.data
                    val rooms = listData?.list
                    // A full page that returns fewer than 3 rooms is treated as empty
                    if ((rooms.isNullOrEmpty()) || (requestCount == pageSize && rooms.size < 3)) {
                        mutableListOf()
                    } else {
                        PreParseListHelper.preParseAll(rooms)
                    }
                } else {
                    null
                }
            }
        }

        // Null items are returned as they are, with no header.
        if (items != null) {
            prependGroupInfo(items)
        }
        return items
    }

    private fun prependGroupInfo(items: MutableList<AdapterItem>) {
        // The header belongs only to the first page of a planet with a positive id.
        if (page != 0 || planetId <= 0) return

        val mapsRef = Ref.ObjectRef<GameMaps?>()
        val groupRef = Ref.ObjectRef<WechatGroup?>()
        // Both fetchers count down in `finally`, so the wait ends even if one of them throws.
        val latch = CountDownLatch(2)
        ThreadPool.io { fetchGameMaps(mapsRef, this@TeamGroupPager, latch) }
        ThreadPool.io { fetchWechatGroup(groupRef, this@TeamGroupPager, latch) }
        try {
            latch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // Without maps, the group item goes in near the top: at index min(2, max(size-1, 0)). Five
        // items give index 2, two items give index 1, and none give index 0.
        if (mapsRef.element?.maps.isNullOrEmpty()) {
            groupRef.element?.let { group ->
                items.add(minOf(2, maxOf(items.size - 1, 0)), group)
            }
            return
        }

        // The maps header carries the planet id and any WeChat group, so one item can show both.
        mapsRef.element?.let { maps ->
            maps.planetId = planetId
            maps.wechatGroup = groupRef.element
            // A tag set through setTeamRequirement overrides the server's tag. Otherwise a server
            // tagId of 0 is replaced by the first map entry, which exists because the empty case
            // returned above.
            val hasTag = tagId > 0 && !tagName.isNullOrEmpty()
            if (hasTag) {
                maps.tagId = tagId
                maps.tagName = tagName
            } else if (maps.tagId == 0) {
                val firstTag = maps.maps?.firstOrNull()
                maps.tagId = firstTag?.id ?: 0
                maps.tagName = firstTag?.name
            }
            // The maps header always goes first, ahead of any rooms.
            items.add(0, maps)
        }
    }

    private fun refreshIds(): Boolean {
        // The ids are cleared before the request, so a failed refresh leaves no stale ids for
        // later pages.
        cachedIds.clear()
        return try {
            val result = CommunitySource.fetchVoiceRoomIds(application, planetId)
            if (result != null) {
                val listData = result.data
                val ids = listData?.list
                if (!ids.isNullOrEmpty()) {
                    cachedIds.addAll(ids)
                }
                // Ids are kept whatever the code, but success means code 1 only. A null result or
                // an exception counts as failure.
                result.code == 1
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun fetchGameMaps(
        mapsRef: Ref.ObjectRef<GameMaps?>,
        pager: TeamGroupPager,
        latch: CountDownLatch,
    ) {
        try {
            val maps = CommunitySource.fetchGameMaps(pager.application, pager.planetId)
            mapsRef.element = maps?.data
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            latch.countDown()
        }
    }

    private fun fetchWechatGroup(
        groupRef: Ref.ObjectRef<WechatGroup?>,
        pager: TeamGroupPager,
        latch: CountDownLatch,
    ) {
        try {
            val result = CommunitySource.fetchPlanetsWechatGroup(
                pager.application,
                pager.planetId.toString()
            )
            val list = result?.data?.list
            // Only the first group in the list is used; an empty or missing list leaves the
            // reference null.
            groupRef.element = list?.firstOrNull()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            latch.countDown()
        }
    }
}
