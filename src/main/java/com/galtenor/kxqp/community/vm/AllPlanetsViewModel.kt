/*
 * A paged list of all planets, whose items come from a MixedHomeRepository that the initRepository
 * override assigns to the base class.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.repository.MixedHomeRepository
import com.galtenor.kxqp.community.vm.base.PageViewModel

/**
 * 全部星球页面
 * */
class AllPlanetsViewModel(application: Application) : PageViewModel<AdapterItem>(application) {
    override fun initRepository() {
        repository = MixedHomeRepository(getApplication())
    }

}
