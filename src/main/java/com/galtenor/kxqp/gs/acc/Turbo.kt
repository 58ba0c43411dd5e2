/*
 * Gson-mapped wrapper around a JSON config string that reads replicate_count and
 * replicate_threshold. It falls back to 6 and 0.02 when the string is null, empty or fails to
 * parse.
 */
package com.galtenor.kxqp.gs.acc

import android.util.Log
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class Turbo(
    @SerializedName("json") private val config: String?
) {
    fun getCount(): Int {
        return try {
            config?.takeIf { it.isNotEmpty() }?.let {
                // optInt gives 0, not the default 6, when the key is missing from valid JSON.
                JSONObject(config).optInt("replicate_count")
            } ?: 6
        }catch (e:Exception){
            Log.e("Turbo", "getCount: $e")
            6
        }
    }
    fun getThreshold(): Double {
        return try {
            config?.takeIf { it.isNotEmpty() }?.let {
                // optDouble gives NaN, not 0.02, when the key is missing from valid JSON.
                JSONObject(config).optDouble("replicate_threshold")
            } ?: 0.02
        }catch (e:Exception){
            Log.e("Turbo", "getThreshold: $e")
            0.02
        }
    }
}
