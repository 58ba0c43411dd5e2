/*
 * Paged voice-room list for one planet, backed by TeamGroupPager. setSortType writes the pager's
 * planetId. onRequirementSelected updates the pager's filter and rewrites the GameMaps header
 * item. refresh is throttled to one run per interval, and forceRefresh is the way to start
 * refreshing at all.
 */
package com.galtenor.kxqp.im.vm

import android.app.Application
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.model.entity.GameMaps
import com.galtenor.kxqp.community.model.entity.TeamRequirementChild
import com.galtenor.kxqp.community.vm.base.PageViewModel
import com.galtenor.kxqp.im.repo.TeamGroupPager

/**
 * 星系语聊列表
 */
class VoiceRoomListViewModel(
    app: Application
) : PageViewModel<AdapterItem>(app) {

    /**
     * -1 means refresh has never been forced. While it holds -1, refresh does nothing.
     */
    private var lastRefreshTime = -1L

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private val refreshIntervalMs = 5 * 60 * 1000L

    /**
     * 设置当前展示的星系id
     */
    fun setSortType(sortType: Int) {
        (repository as? TeamGroupPager)?.planetId = sortType
    }

    override fun initRepository() {
        repository = TeamGroupPager(getApplication())
    }

    fun onRequirementSelected(requirement: TeamRequirementChild?) {
        if (requirement == null) return
        (repository as? TeamGroupPager)?.setTeamRequirement(requirement)
        // Only a list whose first item is GameMaps changes. That item is replaced by a copy
        // carrying the new requirement id and name, and a new list is assigned so observers see
        // the change.
        items.value?.let {
            val first = it.first()
            if (first is GameMaps) {
                val newList = arrayListOf<AdapterItem>()
                newList.add(
                    GameMaps(
                        first.maps,
                        requirement.id,
                        requirement.name,
                        first.img,
                        first.planetId,
                        first.wechatGroup,
                    )
                )
                if (it.size > 1) {
                    newList.addAll(it.subList(1, it.size))
                }
                items.value = newList
            }
        }
    }

    /**
     * A value of 0 makes currentTimeMillis() − 0 far larger than 300000, so the check in refresh
     * passes.
     */
    fun forceRefresh() {
        lastRefreshTime = 0
        refresh()
    }

    override fun refresh() {
        // 仅在已刷新过且超过刷新间隔时再次刷新
        if (lastRefreshTime != -1L && System.currentTimeMillis() - lastRefreshTime >= refreshIntervalMs) {
            // The time is stored before super.refresh, so the next window counts from this call.
            // For example, a refresh at t runs, a call at t+200000 ms is skipped, and a call at
            // t+300000 ms runs.
            lastRefreshTime = System.currentTimeMillis()
            super.refresh()
        }
    }
}
