/*
 * Reads and writes the per-game and global switches for dual-channel acceleration, plus flags
 * recording whether its tip and confirmation dialog were already dismissed. An A/B flag gates
 * every switch read: when the flag is off, no game counts as enabled. Switches live in one
 * preference file keyed by package name, with a global fallback key; tip and dialog flags live in
 * a second file. buildTipText separately limits a pre-launch tip to at most three distinct days
 * and reports each time it builds the tip.
 */
package com.galtenor.kxqp.gs.ui.accelerate

import android.content.Context
import android.content.SharedPreferences
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay
import com.mibelor.bytedancebi.upload.BiEventUploader
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.emoji.EmojiImageSpan
import com.galtenor.kxqp.gs.game.GameAttributesHelper
import com.galtenor.kxqp.gs.ui.medal.helper.DateUtils
import com.galtenor.kxqp.gs.util.GameTypeHelper
import com.zero.support.core.AppContext
import kotlin.jvm.JvmStatic

/**
 * 谷歌空间加速渠道相关的开关与提示处理
 */
object DualChannelHelper {

    @JvmStatic
    fun isDualChannelAvailable(): Boolean {
        return AbTestConfig.isDualChannelOpen()
    }

    @JvmStatic
    fun isTipClosed(code: String? = null): Boolean {
        // The flag key depends on the game's current switch. Closing the tip while enabled does
        // not hide the tip shown while disabled, and the reverse.
        return getPrefs().getBoolean(if (isDualChannelEnabled(code)) DUAL_CHANNEL_TIP_CLOSE else DUAL_CHANNEL_TIP_OPEN, false)
    }

    @JvmStatic
    fun markTipClosed(code: String? = null) {
        getPrefs().
                edit()
            .putBoolean(if (isDualChannelEnabled(code)) DUAL_CHANNEL_TIP_CLOSE
                            else DUAL_CHANNEL_TIP_OPEN, true)
                .apply()
    }

    @JvmStatic
    fun isDefaultTipClosed(): Boolean = isTipClosed()

    @JvmStatic
    fun markDefaultTipClosed() = markTipClosed()

    @JvmStatic
    fun isDualChannelEnabled(code: String? = null): Boolean {
        if (!isDualChannelAvailable()) {
            return false
        }
        val prefs = getChannelSps()
        // A per-game entry wins only when the code is non-blank and actually stored. Otherwise the
        // global switch applies, defaulting to false.
        return if (!code.isNullOrBlank() && prefs.contains(code)) prefs.getBoolean(code, false)
        else prefs.getBoolean(DUAL_CHANNEL_SWITCH, false)
    }

    @JvmStatic
    fun isDefaultDualChannelEnabled(): Boolean = isDualChannelEnabled()

    /**
     * 设置全局渠道开关
     */
    @JvmStatic
    fun setDualChannelSwitch(newValue: Boolean) {
        getChannelSps().edit().apply {
            // clear() drops every per-game entry, so the new global value applies to all games. On
            // commit the clear runs before the put, so the new value survives.
            clear()
            putBoolean(DUAL_CHANNEL_SWITCH, newValue)
        }.apply()
    }

    /**
     * 设置指定游戏的渠道开关
     */
    @JvmStatic
    fun setChannelSwitch(packageName:String?, newValue: Boolean) {
        // A null package is ignored rather than stored.
        if (packageName == null) {
            return
        }
        getChannelSps().edit().putBoolean(packageName, newValue).apply()
    }

    /**
     * Whether the switch dialog was shown once for the game; after that the switch toggles directly.
     */
    @JvmStatic
    fun isDialogShown(packageName: String?): Boolean {
        // The package name is appended to the prefix. A null name becomes the text null, so all
        // null callers share one flag.
        return getPrefs().getBoolean(DUAL_CHANNEL_DIALOG_SHOWN + packageName, false)
    }

    @JvmStatic
    fun setDialogShown(packageName: String?) {
        getPrefs().edit().putBoolean(DUAL_CHANNEL_DIALOG_SHOWN + packageName, true).apply()
    }

    private fun getPrefs(): SharedPreferences {
        return UserPreferenceHelper.getPreferences(AppContext.getApplication(), "sp_dual_channel_accelerate")
    }

    private fun getChannelSps(): SharedPreferences {
        return UserPreferenceHelper.getPreferences(AppContext.getApplication(), DUAL_CHANNEL_SWITCH_SPS)
    }

    /**
     * The global switch key and the preference file name are the same string; that file holds both
     * this key and the per-game keys.
     */
    private const val DUAL_CHANNEL_SWITCH = "dual_channel_switch"
    private const val DUAL_CHANNEL_SWITCH_SPS = "dual_channel_switch"
    private const val DUAL_CHANNEL_TIP_CLOSE = "dual_channel_tip_close"
    private const val DUAL_CHANNEL_TIP_OPEN = "dual_channel_tip_open"
    private const val DUAL_CHANNEL_DIALOG_SHOWN = "dual_channel_dialog_shown_"

    /**
     * 启动游戏前展示 toast 时，构建提示内容
     */
    @JvmStatic
    fun buildTipText(context: Context, packageName: String?): CharSequence? {
        if (!AbTestConfig.isAccelerateTipOpen()) {
            return null
        }
        if (packageName == null) {
            return null
        }
        val prefs: SharedPreferences =  UserPreferenceHelper.getPreferences(context, "accelerate_ab")
        val standard = 3
        //按天计数，最多在三天内展示
        val times = prefs.getInt("launcher_game_times", 0)
        val today = DateUtils.getServerDate()
        val isToday = TextUtils.equals(prefs.getString("launcher_game_date", null), today)
        // times counts distinct days on which the tip was shown. Day 1 sets times to 1, day 2 sets
        // 2 and day 3 sets 3, and later calls on day 3 still pass. On day 4, times is 3 and the
        // date is not today, so the method returns null.
        if (times > standard || times == standard && !isToday) {
            return null
        }
        val gooMode = GameAttributesHelper.getInstance().isAccelerate2(context, packageName)
        val free = !GameTypeHelper.getInstance().isVipFlag128(packageName, context)
        val ooInstallOnline = !GameTypeHelper.getInstance().isMainType7(packageName, context)
        // All three game checks must pass, and the counter does not advance for a game that fails
        // them.
        val shouldShow = gooMode
                && free
                && ooInstallOnline
        return if (!shouldShow) {
            null
        } else {
            // Repeat calls on the same day show the tip without raising the counter.
            if (!isToday) {
                prefs.edit()
                    .putString("launcher_game_date", today)
                    .putInt("launcher_game_times", times + 1)
                    .apply()
            }
            val builder = SpannableStringBuilder("谷歌空间加速游戏中，右上角不会显示 ")
            val start = builder.length
            // A single space is the placeholder the image span covers. Exclusive-exclusive bounds
            // keep text appended later from joining the span.
            builder.append(" ")
            val end = builder.length
            builder.setSpan(
                EmojiImageSpan(context, R.drawable.ic_vpn, 2),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The display is reported every time the text is built, including repeats on the same
            // day.
            reportTipDisplay(packageName)
            builder
        }
    }

    private fun reportTipDisplay(code: String?) {
        val featureDisplay = BiEventFeatureDisplay()
        featureDisplay.current_page = "游戏加速页"
        featureDisplay.function_name = "谷歌空间加速提示"
        featureDisplay.set__items("game", code)
        BiEventUploader.getInstance().uploadFeatureDisplayEvent(featureDisplay)
    }
}
