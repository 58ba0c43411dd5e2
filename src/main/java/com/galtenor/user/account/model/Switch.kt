package com.galtenor.user.account.model

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * Keeps the raw JSON text that Gson fills in; every getter parses it again on each call.
 */
data class Switch(
    @field:SerializedName("json")
    private val switchOjb: String?
) {
    fun getDomain(): String {
        return try {
            // If the text cannot be parsed, the catch returns an empty string.
            val jObj = JSONObject(this.switchOjb)
            jObj.optString("domain")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    fun getUrl(): String {
        return try {
            val jObj = JSONObject(this.switchOjb)
            jObj.optString("url")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    }

    fun getSwitch(): Int {
        return try {
            val jObj = JSONObject(this.switchOjb)
            // optInt gives 0 when "switch" is missing or not numeric, the same value as a parse
            // failure, so callers cannot tell these apart.
            jObj.optInt("switch")
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
}
