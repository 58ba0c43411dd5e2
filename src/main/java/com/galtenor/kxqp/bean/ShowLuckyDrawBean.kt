/*
 * Holds a show/hide flag plus an optional mini-program config, and builds the JSON request body
 * used to ask for it.
 */
package com.galtenor.kxqp.bean

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

data class ShowLuckyDrawBean(val isshow: Int) {

    var miniProgramConfig :WXconfig? = null

    companion object {
        const val NOT_SHOW = 0
        const val SHOW = 1

        @JvmStatic
        fun getRequestBody(key: String?, packageName:String): RequestBody {
            val jsonObjectLogin = JSONObject()
            try {
                jsonObjectLogin.put("key", key)
                jsonObjectLogin.put("pkgname", packageName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val strJson = jsonObjectLogin.toString()
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strJson)
        }
    }

    override fun toString(): String {
        return "isshow = $isshow,miniProgramConfig = $miniProgramConfig"
    }

    @JvmName("isShow")
    fun isShow() = isshow == SHOW


    /**
     * Equality and hashCode use only isshow, so beans that differ only in miniProgramConfig are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShowLuckyDrawBean) return false
        return isshow == other.isshow
    }

    override fun hashCode(): Int {
        return isshow
    }

}
