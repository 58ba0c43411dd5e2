/*
 * Paged list of follow-user items backed by FollowerRepository, with a helper that acts only when
 * no items are held.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import com.galtenor.kxqp.community.repository.FollowerRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel
import com.galtenor.kxqp.gs.bean.FollowUserItem

class IdolViewModel(app: Application) : PageViewModel<FollowUserItem>(app) {

    override fun initRepository() {
        repository = FollowerRepository(getApplication())
    }

    fun refreshIfEmpty() {
        val items = this.items.value
        if (items.isNullOrEmpty()) {
            // When the list is empty and pageState is 5, the state is moved to 6 instead of
            // reloading.
            if (pageState.value == 5) {
                pageState.value = 6
            } else {
                refresh()
            }
        }
    }
}
