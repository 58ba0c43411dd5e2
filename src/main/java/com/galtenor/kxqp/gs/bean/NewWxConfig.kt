/*
 * Wraps a list of WXconfig entries that can be searched by key. It also builds the JSON request
 * body that asks the server for configs by one or more keys.
 */
package com.galtenor.kxqp.gs.bean

import android.text.TextUtils
import com.galtenor.kxqp.bean.WXconfig
import com.galtenor.kxqp.gs.util.LogUtil2
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmStatic
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

data class NewWxConfig(@SerializedName("list") var list: List<WXconfig>) {

    /**
     * 按key查找对应的配置，找不到返回null
     */
    fun findNewWxConfig(key: String?): WXconfig? {
        // Returns null at once for an empty list, or for a null, empty or whitespace key.
        if (list.isEmpty() || key.isNullOrBlank()) return null
        for (wxConfig in list) {
            // TextUtils.equals does an exact comparison, and the first match wins if keys repeat.
            if (TextUtils.equals(wxConfig.key, key)) return wxConfig
        }
        return null
    }

    companion object {
        const val TAG = "NewWxConfig"
        @JvmStatic
        fun getRequestBody(vararg args: String): RequestBody {
            val jsContent = JSONObject()
            val jsKeyArray = JSONArray()
            var jsContentString = ""
            // With no args the body is an empty string, not an empty JSON object.
            if (args.isNotEmpty()) {
                for (item in args) {
                    jsKeyArray.put(item)
                }
                try {
                    // Produces a body such as {"key":["a","b"]} for the args a and b.
                    jsContent.put("key", jsKeyArray)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                jsContentString = jsContent.toString()
            }
            LogUtil2.i(TAG, "getRequestBody: jsContent  $jsContentString")
            return RequestBody
                .create(MediaType.parse("application/json; charset=utf-8"), jsContentString)
        }
    }

}
