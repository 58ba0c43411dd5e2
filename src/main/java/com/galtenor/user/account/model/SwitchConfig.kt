/*
 * Holds a raw JSON string filled by Gson from the "json" field and parses it again on every getter
 * call to read the "switch", "url" and "domain" keys. Parse errors are printed and return
 * defaults: false or an empty string.
 */
package com.galtenor.user.account.model

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class SwitchConfig{

    @SerializedName("json")
    private var json: String? = null

    fun isEnabled(): Boolean {
        var result = false
        try {
            val jsonObject = JSONObject(json)
            // A missing key makes optInt return 0, so only an integer 1 enables the switch.
            result = jsonObject.optInt("switch")==1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }


    fun getUrl(): String {
        var result = ""
        try {
            val jsonObject = JSONObject(json)
            // A missing key gives an empty string, the same result as a parse failure.
            result = jsonObject.optString("url")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun getDomain(): String {
        var result=""
        try {
            val jsonObject = JSONObject(json)
            result = jsonObject.optString("domain")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }



    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SwitchConfig) return false
        // Only the raw text is compared, so the same keys in a different order are not equal.
        if (json != other.json) return false
        return true
    }

    override fun hashCode(): Int {
        // On a null json, Kotlin's nullable hashCode returns 0.
        return json.hashCode()
    }

    override fun toString(): String {
        return "Switch(switchOjb=$json)"
    }


}
