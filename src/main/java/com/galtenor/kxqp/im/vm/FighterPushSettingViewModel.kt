/*
 * Keeps a push on/off switch and a push type in the "fighter_push_setting" preferences; with
 * nothing saved, the switch reads as on and the type as 0. The view model reads both values into
 * settingLiveData on an IO coroutine. Each setter ignores a value that is already current, saves
 * the new value first, and then posts the updated setting. The companion functions need only a
 * Context, and the two isFighterPushAllowed checks combine the stored switch and type into a
 * single answer.
 */
package com.galtenor.kxqp.im.vm

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.im.entity.PushSetting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FighterPushSettingViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds nothing until loadSetting posts. A setter called before that builds a fresh
     * PushSetting instead of updating one.
     */
    val settingLiveData = MutableLiveData<PushSetting>()

    fun loadSetting() {
        viewModelScope.launch(Dispatchers.IO) {
            settingLiveData.postValue(
                PushSetting(
                    pushSwitch = isSwitchOn(getApplication()),
                    type = getType(getApplication())
                )
            )
        }
    }

    fun setPushEnabled(enabled: Boolean) {
        settingLiveData.value?.let {
            // This return leaves setPushEnabled itself, so an unchanged value is neither saved nor
            // posted.
            if (it.pushSwitch == enabled) return
        }
        saveSwitch(getApplication(), enabled)
        // The current instance is changed in place, so settingLiveData.value shows the new switch
        // at once, before the posted update reaches observers. With no instance yet, the fallback
        // type 0 matches the default of getType.
        settingLiveData.postValue(settingLiveData.value?.also {
            it.pushSwitch = enabled
        } ?: PushSetting(enabled, 0))
    }

    fun setPushType(type: Int) {
        settingLiveData.value?.let {
            if (it.type == type) return
        }
        saveType(getApplication(), type)
        settingLiveData.postValue(settingLiveData.value?.also {
            // With no loaded setting, the fallback turns the switch on, which matches the default
            // of isSwitchOn.
            it.type = type
        } ?: PushSetting(true, type))
    }

    companion object {
        @JvmStatic
        fun saveSwitch(context: Context, switch: Boolean) {
            UserPreferenceHelper.getPreferences(context, "fighter_push_setting").edit()
                .putBoolean("switch", switch).apply()
        }

        @JvmStatic
        fun isSwitchOn(context: Context): Boolean {
            val preferences = UserPreferenceHelper.getPreferences(context, "fighter_push_setting")
            // Defaults to true, so push counts as on until the user saves false.
            return preferences.getBoolean("switch", true)
        }

        // 推送类型：0 两种都允许，1 只允许类型 1，2 只允许类型 2
        @JvmStatic
        fun getType(context: Context): Int {
            val preferences = UserPreferenceHelper.getPreferences(context, "fighter_push_setting")
            return preferences.getInt("type", 0)
        }

        @JvmStatic
        fun saveType(context: Context, type: Int) {
            UserPreferenceHelper.getPreferences(context, "fighter_push_setting").edit()
                .putInt("type", type).apply()
        }

        /**
         * 开关打开且类型为 0 或 1
         */
        fun isFighterPushAllowedType1(context: Context): Boolean {
            val type = getType(context)
            // For example, with the switch on, type 0 or 1 gives true and type 2 gives false. With
            // the switch off, the result is false for every type.
            return isSwitchOn(context) && (type == 0 || type == 1)
        }

        /**
         * 开关打开且类型为 0 或 2
         */
        fun isFighterPushAllowedType2(context: Context): Boolean {
            val type = getType(context)
            return isSwitchOn(context) && (type == 0 || type == 2)
        }
    }
}
