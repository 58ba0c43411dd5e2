/*
 * Holds the common and VIP route lists that Gson fills, and manages each item's id and checked
 * state across both lists. normalizeItems must run after deserialization, because the id it builds
 * is what selectItem and containsItem compare. getDefaultBean picks the first VIP route for a VIP
 * user when one exists, and otherwise the first common route.
 */
package com.galtenor.kxqp.gs.acc

import android.text.TextUtils
import com.mibelor.ab_builder.config.AbTestConfig
import com.galtenor.kxqp.gs.bean.CityBean
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.google.gson.annotations.SerializedName
import com.zero.support.core.AppContext

/**
 * 与游戏加速接口的国家线路列表bean
 */
data class CityBeanList(
    @SerializedName("common") private var common: List<CityBean>,
    @SerializedName("vip") private var vip: List<CityBean>,
) {
    private var selectedId: String? = null


    val commonList: List<CityBean>
        get() = common
    val vipList: List<CityBean>
        get() = vip

    fun setSelectedId(selectedId: String?) {
        this.selectedId = selectedId
    }

    fun normalizeItems() {
        common?.forEach {
            // The id joins region and type with an underscore, so region "hk" with type 1 gives
            // "hk_1".
            it.id = it.region + "_" + it.type
            it.name_mark = it.region
            if (AbTestConfig.enableCityNameReplace() && !TextUtils.isEmpty(it.name)) {
                it.name = it.name.replace("", "")
            }
        }
        vip?.forEach {
            it.id = it.region + "_" + it.type
            it.name_mark = it.region
            if (AbTestConfig.enableCityNameReplace() && !TextUtils.isEmpty(it.name)) {
                it.name = it.name.replace("", "")
            }
        }
    }

    fun clearChecked() {
        common?.forEach { it.isChecked = false }
        vip?.forEach { it.isChecked = false }
    }

    /**
     * When all is true, every item in both lists is unchecked; otherwise only items whose id
     * equals bean's id are checked. An id present in both lists checks both. A null bean leaves
     * all state unchanged, and returning this allows chained calls.
     */
    fun selectItem(bean: CityBean?, all: Boolean): CityBeanList {
        if (bean != null) {
            common?.forEach {
                if (!all) it.isChecked = TextUtils.equals(it.id, bean.id)
                else it.isChecked = false
            }
            vip?.forEach {
                if (!all) it.isChecked = TextUtils.equals(it.id, bean.id)
                else it.isChecked = false
            }
        }
        return this
    }

    /**
     * 会员优先使用专线
     */
    fun getDefaultBean(): CityBean? {
        // Falls back to firstCommon, which is itself null when the common list is empty, so the
        // result can be null.
        return if (UserInfoHelper.getInstance().isVip(AppContext.getApplication()) && firstVip != null) firstVip else firstCommon
    }

    val firstCommon: CityBean?
        get() = if (common.size > 0) common!![0] else null

    val firstVip: CityBean?
        get() = if (vip.size > 0) vip!![0] else null

    /**
     * Matches by id rather than by object, searching common before vip, and returns false when
     * both lists are empty.
     */
    fun containsItem(item: CityBean): Boolean {
        if (common != null && common.size > 0) for (it in common!!) if (TextUtils.equals(
                it.id, item.id)) return true
        if (vip != null && vip.size > 0) for (it in vip!!) if (TextUtils.equals(it.id, item.id)) return true
        return false
    }
}
