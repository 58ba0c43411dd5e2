/*
 * Loads pages of apps for a tag on the IO thread pool, converts them through RankingRepository and
 * hands them to the activity on its UI thread. Paging state lives in two fields. mCurrentPage is
 * sent with each request and advances only after a non-empty page. mNoMoreData is cleared when a
 * load starts and set when a page comes back shorter than PAGE_SIZE. Call resetCurrentPage before
 * reloading from the first page, and call release when the activity goes away so that late results
 * are dropped.
 */
package com.galtenor.kxqp.ui.detail.category

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.api.ApiManager
import com.galtenor.kxqp.api.ResponseCallExecutor
import com.galtenor.kxqp.bitmap.model.FeatureTagAppInfos
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository
import com.galtenor.kxqp.gs.appstore.model.ResponseData
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.ui.detail.FeatureTagActivity
import com.galtenor.user.account.base.BasePresenter

class FeatureTagPresenter : BasePresenter {

    /**
     * Page index read by the next request; it starts at 0, rises only on the UI thread after a
     * non-empty page, and goes back to 0 only through resetCurrentPage.
     */
    var mCurrentPage = 0
        private set
    /**
     * Cleared at the start of every load call, so it means no more data only until the next
     * request is made.
     */
    var mNoMoreData = false
        private set

    var activity : FeatureTagActivity? = null


    constructor(activity : FeatureTagActivity?) {
        this.activity = activity
    }

    /**
     * A type equal to FEATURE_TAG requests the tag list; any other value requests the
     * package-matched list, which also sends pkg. An empty tag returns before any state changes.
     */
    fun loadData(pkg : String, tag: String, type : Int, append: Boolean, context: Context) {
        if (TextUtils.isEmpty(tag)) {
            return
        }
        mNoMoreData = false
        // mCurrentPage is read when the request is built, so two calls made before the first
        // result lands ask for the same page.
        ThreadPool.io {
            val responseCallExecutor = ResponseCallExecutor<FeatureTagAppInfos>(context)
            if(type == FEATURE_TAG) {
                responseCallExecutor.setCall(ApiManager.getInstance().createCustomApi(context,
                    15000, 15000, "https://api.store.example/").getFeatureTagList(tag, mCurrentPage, PAGE_SIZE))
            } else {
                responseCallExecutor.setCall(ApiManager.getInstance().createCustomApi(context,
                    15000, 15000, "https://api.store.example/").getMatchPkgList(pkg, tag, mCurrentPage, PAGE_SIZE))
            }
            val response = responseCallExecutor.execute2()
            // Success needs a non-null response with code 1, non-null data and a non-null list;
            // anything else, including a null response, takes the failure branch.
            if(response != null && response.code == 1 && response.data != null && (response.data as FeatureTagAppInfos).list != null) {
                val datas = RankingRepository.getInstance(context).convertAppInfos((response.data as FeatureTagAppInfos).list)
                activity?.runOnUiThread {
                    // With PAGE_SIZE 20: 20 items advance the page and keep loading open, 7 items
                    // advance the page and end paging, 0 items end paging without advancing.
                    if (datas.size < PAGE_SIZE) {
                        //没有更多数据
                        mNoMoreData = true
                    }
                    if (datas.isNotEmpty()) {
                        mCurrentPage++
                    }
                    activity?.showData(datas, append)
                }
            } else {
                // The page index is left unchanged on failure, so a retry asks for the same page
                // again.
                activity?.runOnUiThread {
                    activity?.onLoadFailed()
                }
                Log.e(TAG, "loadData/fetch getAppListFromTag error,response=$response")
            }
        }
    }

    /**
     * Uses the same result checks, paging updates and activity callbacks as loadData.
     */
    fun loadMainlandTagData(pkg : String, tag: String, append: Boolean, context: Context) {
        if (TextUtils.isEmpty(tag)) {
            return
        }
        mNoMoreData = false
        ThreadPool.io {
            val responseCallExecutor = ResponseCallExecutor<FeatureTagAppInfos>(context)
            val response = responseCallExecutor.execute2()
            if(response != null && response.code == 1 && response.data != null && (response.data as FeatureTagAppInfos).list != null) {
                val datas = RankingRepository.getInstance(context).convertAppInfos((response.data as FeatureTagAppInfos).list)
                activity?.runOnUiThread {
                    if (datas.size < PAGE_SIZE) {
                        //没有更多数据
                        mNoMoreData = true
                    }
                    if (datas.isNotEmpty()) {
                        mCurrentPage++
                    }
                    activity?.showData(datas, append)
                }
            } else {
                activity?.runOnUiThread {
                    activity?.onLoadFailed()
                }
                Log.e(TAG, "loadData/fetch getAppListFromTag error,response=$response")
            }
        }
    }

    override fun initData() {

    }

    /**
     * Call this before a fresh, non-appending load so the next request asks for page 0.
     */
    fun resetCurrentPage() {
        mCurrentPage = 0
    }

    /**
     * After this, pending IO results find a null activity and skip their UI updates.
     */
    fun release() {
        activity = null
    }

    companion object {
        const val MAINLAND_TAG = 2
        const val FEATURE_TAG = 1
        const val TAG = "FeatureTagPresenter"
        /**
         * Used both as the requested page size and as the threshold below which paging ends.
         */
        const val PAGE_SIZE = 20
    }
}
