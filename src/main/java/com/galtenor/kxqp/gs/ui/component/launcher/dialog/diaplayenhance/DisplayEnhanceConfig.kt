/*
 * Keeps one game's display-enhancement settings as a JSON object, read at construction from a
 * preferences store in which each game package is the key and the JSON text is the value. Getters
 * and setters read and change only the in-memory object. saveConfig writes it back, and hasChanged
 * compares it with the stored copy, so a caller checks hasChanged before saveConfig. openIfCan
 * sends the stored switch state, display mode id and orientation to GameLibManager for the
 * package.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance

import android.content.Context
import android.util.Log
import com.galtenor.kxqp.gamelib.GameLibManager
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.diaplayenhance.bean.DisplayEnhanceItemBean
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import org.json.JSONObject

class DisplayEnhanceConfig(applicationCtx: Context, pkg: String) {
    private val context = applicationCtx
    private val gamePkg = pkg
    /**
     * Stays null if the stored text fails to parse; then every getter returns its default and
     * every setter does nothing.
     */
    private var config: JSONObject? = null

    companion object {
        private const val TAG = "DisplayEnhanceConfig"
        private const val cachePrefs = "display_enhance_config"
    }

    init {
        val data = SharedPrefsHelper.open(context, cachePrefs)
            .getString(gamePkg, "{}")
        try {
            config = JSONObject(data)
        } catch (e: Exception) {
        }
        Log.d(TAG, "loadData: data = $config")
    }

    fun isSwitchOn(): Boolean {
        // A missing key counts as off.
        val enable = config?.optBoolean("display_enhance_open") ?: false;
        Log.d(TAG, "isSwitchOn: $enable")
        return enable
    }

    fun setSwitchOn(on: Boolean): Int? {
        return config?.put("display_enhance_open", on)?.let {
            Log.d(TAG, "setSwitchOn: $on")
        }
    }

    fun isItemSelected(bean: DisplayEnhanceItemBean): Boolean {
        return isEqual(
            bean.group, bean.tag
        )
    }

    fun setItemSelected(bean: DisplayEnhanceItemBean, selected: Boolean) {
        Log.d(
            TAG, "setItemSelected: selected=" + selected
                    + ",key=" + bean.group
                    + ",value=" + bean.tag
        )
        // Selection is kept as group key to tag value, so a group holds one tag at a time and
        // selecting another tag in the same group overwrites the first.
        if (selected) {
            config?.put(
                bean.group,
                bean.tag
            )
        } else {
            config?.remove(bean.group)
        }
        // The two orientation tags are also copied to the "orientation" key, which getOrientation
        // reads; deselecting one removes that key.
        if (bean.tag == "force_landscape" || bean.tag == "force_verticalscape") {
            if (selected) {
                config?.put("orientation", bean.tag)
            } else {
                config?.remove("orientation")
            }
        }
    }

    fun isSubItemSelected(bean: DisplayEnhanceItemBean.SubItem): Boolean {
        return isEqual(
            "sub_" + bean.belongTag, bean.txt
        )
    }

    fun setSubItemSelected(bean: DisplayEnhanceItemBean.SubItem, selected: Boolean) {
        // The "sub_" prefix keeps sub-item keys apart from group keys, e.g. belongTag "hdr" is
        // stored under "sub_hdr".
        val key = "sub_" + bean.belongTag
        val value = bean.txt
        Log.d(
            TAG, "setItemSelected: selected=" + selected
                    + ",key=" + key
                    + ",value=" + value
        )
        if (selected) {
            config?.put(
                key,
                value
            )
        } else {
            config?.remove(key)
        }
    }

    fun setSelectedId(id: Int) {
        Log.d(TAG, "setSelectedId:id=$id")
        config?.put("display_select_mode_id", id)
    }

    fun getSelectedId(): Int {
        // A missing id gives 0, the same value openIfCan sends when the switch is off.
        val id = config?.optInt("display_select_mode_id", 0) ?: 0
        Log.d(TAG, "getSelectedId: id=$id")
        return id
    }

    fun openIfCan(appVersionCode: Int) {
        val id = getSelectedId()
        val orientation = getOrientation()
        Log.d(
            TAG, "openIfCan:switch=" + isSwitchOn()
                    + ",modeId=" + id
                    + ",orientation=" + orientation
        )
        // When on, the stored mode id and orientation are sent and their results logged. When off,
        // both are reset to 0 whatever is stored.
        if (isSwitchOn()) {
            Log.d(
                TAG, "openIfCan: result"
                        + ",modeResult=" + GameLibManager.getInstance().setDisplayMode(appVersionCode, gamePkg, id)
                        + ",orientationResult=" + GameLibManager.getInstance().setScreenOrientation(appVersionCode, gamePkg, orientation)
            )
        } else {
            GameLibManager.getInstance().setDisplayMode(appVersionCode, gamePkg, 0)
            GameLibManager.getInstance().setScreenOrientation(appVersionCode, gamePkg, 0)
        }
    }

    /**
     * force_landscape 表示强制横屏
     * force_verticalscape 表示强制竖屏
     * 返回值 2：强制横屏，1：强制竖屏，0：不强制
     */
    fun getOrientation(): Int {
        val tag = config?.optString("orientation", "") ?: ""
        // For example, "force_landscape" gives 2, "force_verticalscape" gives 1, and a missing or
        // other tag gives 0.
        return if (tag == "force_landscape") 2 else {
            if (tag == "force_verticalscape") 1 else 0
        }
    }

    fun saveConfig() {
        // Writes the whole in-memory JSON text under the game package key.
        val configStr = config.toString()
        Log.d(TAG, "saveConfig: config=$configStr")
        SharedPrefsHelper.open(context, cachePrefs)
            .putString(gamePkg, configStr)
    }

    fun hasChanged(): Boolean {
        val prefs = SharedPrefsHelper.open(context, cachePrefs)
        val originCfgStr = prefs.getString(gamePkg, "{}")
        val originData = try {
            JSONObject(originCfgStr)
        } catch (e: Exception) {
            JSONObject()
        }
        val currentData = config
        // A null current config, or a different key count, is treated as a change without
        // comparing values.
        if (currentData == null || currentData.length() != originData.length()) {
            return true
        }
        // Key counts are equal here, so checking every stored key against the current value covers
        // all entries.
        for (key in originData.keys()) {
            // a key missing from the current config counts as a change
            if (originData.get(key) != config!!.opt(key)) {
                return true
            }
        }
        return false
    }

    private fun isEqual(k: String, value: String): Boolean {
        // optString returns a default for a missing key, so the lookup does not throw.
        val v: String = config?.optString(k) ?: ""
        val result =  v == value
        Log.d(TAG, "isEqual: k=$k,v=$v,value=$value")
        return result
    }
}
