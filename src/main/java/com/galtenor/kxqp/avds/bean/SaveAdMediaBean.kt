/*
 * Describes which ad media to save: lists of positions, platforms and ad ids, plus a switch and
 * rule id; Gson reads and writes ids under the JSON key "adIds".
 */
package com.galtenor.kxqp.avds.bean

import com.google.gson.annotations.SerializedName

class SaveAdMediaBean {
    //广告所在策略位置
    var pos: ArrayList<Int> = arrayListOf()

    //广告平台
    var plats: ArrayList<Int> = arrayListOf()

    //广告位id
    @SerializedName("adIds")
    var ids: ArrayList<String> = arrayListOf()

    //广告开关
    var switch = 0

    //广告规则id
    var ruleId = 0

    override fun toString(): String {
        return "SaveAdMediaBean(pos=$pos, plats=$plats, ids=$ids, switch=$switch, ruleId=$ruleId)"
    }
}
