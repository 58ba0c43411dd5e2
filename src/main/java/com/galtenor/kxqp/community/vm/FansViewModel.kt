/*
 * Paged list of follow-user items whose data comes from FollowUserRepository, supplied through the
 * base class's initRepository hook.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import com.galtenor.kxqp.community.repository.FollowUserRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel
import com.galtenor.kxqp.gs.bean.FollowUserItem

class FansViewModel(app: Application) : PageViewModel<FollowUserItem>(app) {

    override fun initRepository() {
        repository = FollowUserRepository(getApplication())
    }
}
