/*
 * Pages communities for pinning, keeps the pinned ids in a CommunityRepository and refuses a pin
 * with a toast when the community is already pinned or the limit is reached.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import com.galtenor.kxqp.community.helper.CommunityHelper2
import com.galtenor.kxqp.community.model.entity.Community
import com.galtenor.kxqp.community.repository.CommunityRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel
import com.galtenor.kxqp.util.ToastUtil

class PlanetsForTopViewModel(application: Application) : PageViewModel<Community>(application) {

    override fun initRepository() {
        repository = CommunityRepository(getApplication())
    }

    fun setTopIdsFromString(ids: String?) {
        val repository = repository as? CommunityRepository
        // For example, "3,x,3,7" gives {3, 7}: unparsable parts drop and duplicates merge, while a
        // null string passes null on.
        val idSet = ids?.split(",")?.mapNotNull { it.toIntOrNull() }?.toSet()
        repository?.setCheckedIds(idSet)
    }

    fun canPinCommunity(item: Community?): Boolean {
        item ?: return false
        if (item.checked) {
            ToastUtil.showToast(getApplication(), "已置顶该${CommunityHelper2.getCommunityName()}")
            return false
        }
        val repository = repository as? CommunityRepository
        // Five pinned ids is the limit; a repository of another type counts as zero pinned.
        val checkedSize = repository?.getCheckedIds()?.size ?: 0
        if (checkedSize >= 5) {
            ToastUtil.showToast(getApplication(), "置顶数量到达上限~")
            return false
        }
        return true
    }
}
