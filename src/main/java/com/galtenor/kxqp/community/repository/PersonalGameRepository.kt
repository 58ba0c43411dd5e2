/*
 * Pages through a user's game list and converts each AppInfo into a GaltenorAppInfo via
 * RankingRepository. The conversion uses the locally known apps as a lookup keyed by package name.
 * Set userId before loading; it is sent as a string.
 */
package com.galtenor.kxqp.community.repository

import android.app.Application
import android.content.Context
import com.galtenor.kxqp.bitmap.model.AppInfo
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.repository.paging.PageRepository
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.galtenor.kxqp.ui.InitialData

/**
 * @功能: 准备的数据仓库
 */
class PersonalGameRepository(
    application: Application,
    pageSize: Int = 20
) : PageRepository<GaltenorAppInfo>(application, pageSize) {

    @JvmField
    var userId: Int = 0

    override fun loadItems(): List<GaltenorAppInfo>? {
        // The flag is 1 when isDifferentUser reports a different user for this id, otherwise 0.
        val secondFlag = if (UserPreferenceHelper.isDifferentUser(application, userId)) 1 else 0
        val result = MedalSource.fetchPersonalGame(
            application,
            userId.toString(),
            secondFlag,
            page,
            pageSize
        )
        // Returns null on failure. On success the result comes from convert, which never returns
        // null.
        return result?.takeIf { it.code == 1 }?.let { convert(application, it.data?.list) }
    }

    companion object{
        @JvmStatic
        fun convert(context: Context, list:List<AppInfo>?):List<GaltenorAppInfo>{
            // Null or empty input returns emptyList() without reading InitialData.
            if (list.isNullOrEmpty()) return emptyList()

            val newList = ArrayList<GaltenorAppInfo>()

            // If two entries share a package name, the later one replaces the earlier one.
            val map = HashMap<String, GaltenorAppInfo>()
            InitialData.getInstance(context).appInfos?.also {
                it.forEach { i ->
                    map[i.appPackageName] = i
                }
            }

            val instance = RankingRepository.getInstance(context)
            list.forEach {
                // Items for which convertAppInfo returns null are dropped, so the output can be
                // shorter than the input.
                instance.convertAppInfo(map, it)?.apply {
                    newList.add(this)
                }
            }
            return newList
        }
    }
}
