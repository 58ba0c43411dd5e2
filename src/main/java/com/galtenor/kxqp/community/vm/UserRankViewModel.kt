/*
 * Pages through a gamer ranking for a package and type on ThreadPool.io and posts each page to
 * rankLiveData, where null means failure, an empty page or no more pages. pageIndex counts
 * successful pages, is sent as the page number and resets on refresh.
 */
package com.galtenor.kxqp.community.vm

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.community.helper.DeviceIdHelper
import com.galtenor.kxqp.community.model.entity.UserRankBean
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.zero.support.core.api.ApiManager2

class UserRankViewModel(private val context: Application) : AndroidViewModel(context) {
    private val rankLiveData = MutableLiveData<UserRankBean>()
    /**
     * Advanced only after a non-empty page, so a failed or empty load retries the same page.
     */
    private var pageIndex = 0
    /**
     * Caps loading at five pages, numbered 0 to 4.
     */
    private var pageLimit = 5

    fun getContext(): Application = context
    fun getRankLiveData(): LiveData<UserRankBean> = rankLiveData

    fun refresh(pkg: String, type: String, isRefresh: Boolean) {
        ThreadPool.io {
            try {
                if (isRefresh) {
                    pageIndex = 0
                }
                // After five successful pages pageIndex is 5, so later non-refresh calls post null
                // without a request.
                if (pageIndex >= pageLimit) {
                    rankLiveData.postValue(null)
                    return@io
                }

                val deviceId = DeviceIdHelper.getDeviceId(pkg)
                // Blocking call on the IO thread asking for page pageIndex with a page size of
                // "20".
                val ranking = ApiManager2.create(ServerApi::class.java)
                    .getGamerRanking(pageIndex.toString(), "20", pkg, type, deviceId)
                    .execute().getResult()

                if (ranking != null && ranking.isSuccess() && ranking.getData() != null) {
                    if (ranking.getData().list.isNotEmpty()) {
                        // The refresh flag travels with the data so observers can tell a reload
                        // from a next page.
                        ranking.getData().refresh = isRefresh
                        rankLiveData.postValue(ranking.getData())
                        pageIndex++
                    } else {
                        rankLiveData.postValue(null)
                    }
                } else {
                    rankLiveData.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Exceptions end the same way as failed responses, with null and pageIndex
                // unchanged.
                rankLiveData.postValue(null)
            }
        }
    }

    companion object
}
