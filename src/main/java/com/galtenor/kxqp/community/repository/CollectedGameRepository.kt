package com.galtenor.kxqp.community.repository

import android.app.Application
import com.galtenor.kxqp.community.repository.paging.PageRepository
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource
import com.galtenor.kxqp.platforms.GaltenorAppInfo

/**
 * Pages of the signed-in user's collected games (the collection page), converted to app rows the
 * same way as the user's played games.
 */
class CollectedGameRepository(
    application: Application,
    pageSize: Int = 20
) : PageRepository<GaltenorAppInfo>(application, pageSize) {

    override fun loadItems(): List<GaltenorAppInfo>? {
        // A failed request or a code other than 1 gives null, which the view model shows as an error.
        val result = MedalSource.fetchCollectedGames(application, page, pageSize)
        return result?.takeIf { it.code == 1 }?.let { PersonalGameRepository.convert(application, it.data?.list) }
    }
}
