/*
 * Push message model plus a parser companion. parseDeeplink turns click JSON into a PushMessage
 * through Gson, and buildMessageJson serialises a PushPlatform with app identifiers. Only platform
 * and passThrough are constructor properties, so data-class equality and hashCode use just those
 * two. The other fields are mutable properties filled by JSON.
 */
package com.android.push.core

import android.util.Log
import com.google.gson.Gson
import org.json.JSONObject

/**
 * 推送消息数据模型，供[PushCallback]的消息回调使用。
 */
data class PushMessage(
    @JvmField val platform: String = "",
    private val passThrough: Boolean = false,
) {
    var id: Int = 0
    var title: String? = null
    var content: String? = null
    var deeplink: String? = null
    var clickType: String? = null
    var source: String? = null
    var page: String? = null
    var type: String? = null

    companion object Parser {
        /**
         * Created on first use and shared by every parse call.
         */
        private val gson by lazy { Gson() }
        
        /**
         * 构造点击上报使用的消息 JSON
         */
        @JvmStatic
        fun buildMessageJson(uqid:String,packageName:String,platform: PushPlatform): String {
            val js = JSONObject().apply {
                put("uqid", uqid)
                put("pkgname", packageName)
                put("manufacturer", platform.name)
                put("push_id", platform.token)
                put("push_version", platform.version)
            }
            return js.toString()
        }


        /**
         * 解析点击携带的 deeplink JSON，为空或解析失败时返回 null
         */
        fun parseDeeplink(pushJson: String?): PushMessage? {
            return try {
                if (pushJson.isNullOrBlank()) {
                    null
                } else {
                    // Gson matches JSON keys to field names. Malformed JSON throws into the catch
                    // below, so callers only ever see a message or null.
                    gson.fromJson(pushJson, PushMessage::class.java)
                }
            } catch (e: Exception) {
                Log.e("PushMessage", "parseDeeplink: $e")
                null
            }
        }
    }

    override fun toString(): String {
        return "PushMessage(platform=$platform, passThrough=$passThrough)"
    }
}
