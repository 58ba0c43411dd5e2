/*
 * Fetches acceleration route and node data from the server through a ServerApi proxy made by
 * ApiManager, and always hands back an object, never an exception. Each method builds a fresh
 * proxy, runs the call with execute(), and keeps an empty fallback unless the response reports
 * success. Exceptions are printed and logged under the tag AccNodeRepo rather than rethrown.
 */
package com.galtenor.kxqp.gs.acc

import android.util.Log
import com.galtenor.kxqp.api.ServerApi
import com.galtenor.kxqp.gs.util.LogUtil2
import com.zero.support.core.api.ApiManager2 as ApiManager

object AccNodeRepository {
    fun fetchNodes(gamePkg: String): CityBeanList {
        // Starts as two empty lists so callers still get a usable object on a failure or a
        // non-success response.
        var cityBeanList = CityBeanList(arrayListOf(), arrayListOf())
        try {
            val api = ApiManager.create(ServerApi::class.java)
            val response = api.getPackageCountries(gamePkg).execute().getResponse<CityBeanList>()
            if (response?.isSuccess() == true) {
                cityBeanList = response.data()
                // Fills each item's id from region and type; without this, the id comparisons in
                // CityBeanList would see unset ids.
                cityBeanList.normalizeItems()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil2.e("AccNodeRepo", "${Log.getStackTraceString(e)}")
        }
        return cityBeanList
    }

    fun fetchGpNode(gamePkg: String, country: String, isVip: String): AccGameNode {
        // The fallback has all five fields null, so callers must null-check every field.
        var cityBeanList = AccGameNode(null, null, null, null, null)
        try {
            //添加GP节点数据
            val api = ApiManager.create(ServerApi::class.java)
            val response = api.getPackageNode(gamePkg, country, isVip).execute().getResponse<AccGameNode>()
            if (response?.isSuccess() == true) {
                cityBeanList = response.data()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil2.e("AccNodeRepo", "${Log.getStackTraceString(e)}")
        }
        return cityBeanList
    }

    fun fetchDefaultGpNode(): AccGameNode {
        var cityBeanList = AccGameNode(null, null, null, null, null)
        try {
            //添加GP节点数据
            val api = ApiManager.create(ServerApi::class.java)
            // Sends empty strings for package, country and VIP flag, unlike fetchGpNode, which
            // passes the caller's values.
            val response = api.getPackageNode("", "", "").execute().getResponse<AccGameNode>()
            if (response?.isSuccess() == true) {
                cityBeanList = response.data()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil2.e("AccNodeRepo", "${Log.getStackTraceString(e)}")
        }
        return cityBeanList
    }
}
