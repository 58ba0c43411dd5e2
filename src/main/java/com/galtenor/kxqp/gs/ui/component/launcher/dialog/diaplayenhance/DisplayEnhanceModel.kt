/*
 * Loads the display enhancement menu from a JSON asset and parses it into item beans. It then
 * stamps each refresh-rate sub-item with the id of a matching mode of the device's default
 * display. The callback runs inline, on the caller's thread, before loadItems returns.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance

import android.app.Activity
import android.util.Log
import android.view.Display
import com.alibaba.fastjson.JSON
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.bean.DisplayEnhanceItemBean
import kotlin.math.roundToInt

class DisplayEnhanceModel {

    private val configPath = "config/display_enhance_config.json"

    /**
     * The callback always runs exactly once. It gets null if the asset yields nothing or parsing
     * throws; if only the mode matching throws, it still gets the parsed list, without mode ids.
     */
    fun loadItems(activity: Activity, callBack: (List<DisplayEnhanceItemBean>?) -> Unit) {
        var items: List<DisplayEnhanceItemBean>? = null
        try {
            val json = AssetJsonReader.readAssetJson(activity, configPath)
            json?.let {
                items = JSON.parseArray(json.getJSONArray("items").toString(), DisplayEnhanceItemBean::class.java)
                // Mode ids are written into the sub-items in place, so the list handed to the
                // callback already carries them.
                items?.run { filterMenuItems(this, activity) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        callBack(items)
    }

    private fun filterMenuItems(list: List<DisplayEnhanceItemBean>, activity: Activity) {
        val supportMode = getSupportedModes2(activity)
        supportMode.forEach {
            Log.d(TAG, "filterMenuItems:supportMode =  ${it.physicalHeight}x${it.physicalWidth},${it.refreshRate.roundToInt()}")
        }
        list.forEach { item ->
            when (item.tag) {
                "custom_refresh_rate" -> supportMode.forEach { mode ->
                    item.subItems.forEach { subItem ->
                        if ("${mode.refreshRate.roundToInt()}fps" == subItem.txt) {
                            // A mode at 59.94 Hz rounds to 60 and matches a sub-item whose txt is
                            // "60fps". If several modes round to the same rate, the last one in
                            // supportedModes order wins. Unmatched sub-items keep modeId 0.
                            subItem.modeId = mode.modeId
                            Log.d(TAG, "filterMenuItems: set fps Id,id=${mode.modeId},fps=${subItem.txt}")
                        }
                    }
                }
                "custom_density" -> supportMode.forEach { mode ->
                    item.subItems.forEach { subItem ->
                        if ("${mode.refreshRate.toInt()}dpi" == subItem.txt) {
                            subItem.modeId = mode.modeId
                            Log.d(TAG, "filterMenuItems: set dpi Id,id=${mode.modeId},dpi=${subItem.txt}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns every mode reported by the default display, in the platform's order.
     */
    fun getSupportedModes2(activity: Activity): List<Display.Mode> {
        return activity.windowManager.defaultDisplay.supportedModes.toList()
    }

    companion object {
        private const val TAG = "DisplayEnhanceModel"
    }
}
