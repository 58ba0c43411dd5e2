/*
 * Reuses AppCommentHotViewModel's comment list with an AppCommentHotRepository built with 2, and
 * lets callers switch the category, which is only passed on to that repository.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import com.galtenor.kxqp.community.repository.AppCommentHotRepository

class AppCommentsUserViewModel(application: Application) : AppCommentHotViewModel(application) {

    override fun createRepository() {
        refreshLayout = AppCommentHotRepository(
            getApplication(), 2
        )
    }

    fun loadComments(category: Int) {
        refreshLayout.setCategory(category)
    }
}
