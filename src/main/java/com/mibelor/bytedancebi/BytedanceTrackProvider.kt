/*
 * Forwards tracker events to AppLog. track turns the params' innerData into a JSON string with
 * Gson and parses that back into a JSONObject. The event is sent only when the parse succeeds.
 */
package com.mibelor.bytedancebi

import com.bytedance.applog.AppLog
import com.mibelor.bytedancebi.manager.BiManager
import com.mibelor.bytedancebi.util.LogUtil2
import com.mibelor.tracker.EventTracker
import com.mibelor.tracker.TrackParams
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

class BytedanceTrackProvider : EventTracker {
    companion object {
        @JvmStatic
        private fun parseJson(param: String): JSONObject? {
            // Returns null on malformed JSON, so track drops the event instead of throwing.
            return try {
                JSONObject(param)
            } catch (e: JSONException) {
                e.printStackTrace()
                LogUtil2.logError("BytedanceTrackProvider","error："+e)
                null
            }
        }
    }

    private val gson = Gson()
    override fun track(eventName: String, params: TrackParams) {
        val param = gson.toJson(params.innerData)
        val json = parseJson(param)
        if (json != null) {
            // Runs before onEventV3 for each event that parsed.
            BiManager.checkAndSetUQID()
            AppLog.onEventV3(eventName, json)
            LogUtil2.logDebug("BytedanceTrackProvider","$eventName：$json")
        }
    }
}
