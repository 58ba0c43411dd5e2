/*
 * Decides whether a start-game A/B toast may appear, and picks the text for it and for a guide
 * message. shouldShowToast gates the AF1 and AF3 groups on VIP state, app flags and values in the
 * sp_config preferences. For AF3 it writes the next allowed time back, so a later call in the same
 * window fails. The two text methods only read state.
 */
package com.galtenor.kxqp.gs.abhelper

import android.content.Context
import android.util.Log
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bean.AppExtraBean
import com.galtenor.kxqp.gs.util.GSUtil
import com.galtenor.kxqp.gs.util.UserInfoHelper
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.gs.util.SwitchConfig
import com.galtenor.kxqp.repository.AppRepository
import java.util.Calendar

object AbTestAFHelper {

    fun shouldShowToast(context: Context, bean: AppExtraBean?): Boolean {
        // AF1组：限制首启次数；AF3组：限定时段，每个时段只提示一次
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val minute = Calendar.getInstance().get(Calendar.MINUTE)
        // && binds tighter than ||, so these are two separate branches. AF1 needs tag flag 1,
        // isAccelerate and a stored count of 0 to 3; the count is only read here. AF3 needs
        // isAccelerate, a time of 12:00–12:40 or 20:00–22:59, and now at or past the stored time,
        // which defaults to 0.
        val shouldShow = AbTestConfig.isGroupAF1() && !UserInfoHelper.getInstance().isVip(context)
                && bean != null && bean.getTagFlag() == 1
                && SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_start_game_ab_af_1_count", 0) <= 3
                && bean.isAccelerate || AbTestConfig.isGroupAF3() && !UserInfoHelper.getInstance().isVip(context)
                && bean != null && bean.isAccelerate
                && ((hour == 12 && minute <= 40) || (hour in 20..22))
                && System.currentTimeMillis() >= SharedPrefsHelper.open(context, "sp_config").getLong("sp_key_start_game_ab_af_3_time", 0L)
        // Stores the end of the current window so AF3 shows once per window. A toast at 21:15:30
        // stores 23:00:00 today, with seconds cleared.
        if (shouldShow && AbTestConfig.isGroupAF3()) {
            val date = Calendar.getInstance()
            date.setTimeInMillis(System.currentTimeMillis())
            date.set(Calendar.SECOND, 0)
            date.set(Calendar.MILLISECOND, 0)
            // The noon window is stored as 12:41:00. A toast at 12:20 blocks a call at 12:30 but
            // not one at 20:05.
            if (hour == 12) {
                date.set(Calendar.MINUTE, 41)
            } else {
                date.set(Calendar.HOUR_OF_DAY, 23)
                date.set(Calendar.MINUTE, 0)
            }

            SharedPrefsHelper.open(context, "sp_config").putLong("sp_key_start_game_ab_af_3_time", date.timeInMillis)
        }

        Log.d("AbTestAFHelper", "needShowToast: $shouldShow")
        return shouldShow
    }

    fun getToastText(context: Context): String {
        // Any caller not in AF1, including AF3 or no group, gets the AF3 text.
        return if (AbTestConfig.isGroupAF1()) {
            context.getString(R.string.toast_af1)
        } else {
            context.getString(R.string.toast_af3)
        }
    }

    fun getGuideText(context: Context, pkg: String): String {
        // An unknown package yields an empty string, as does any failed gate below.
        val galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(pkg) ?: return ""
        // The guide applies only when the AF2 counter is exactly 1.
        val showToast = SharedPrefsHelper.open(context, "sp_config").getInt("sp_key_start_game_ab_af_2_count", 0) == 1
        val isVip = UserInfoHelper.getInstance().isVip(context)
        val isWhite = galtenorAppInfo.isWhite == 1
        val isGoogleEntr = SwitchConfig.getInstance(context).isSwitcherEnabled() &&
                SharedPrefsHelper.open(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)
        var guideStr = ""
        if (!isVip && showToast && isWhite) {
            // With the entrance off, guide 1 is shown. With it on, guide 2 is shown when GSUtil
            // reports no accounts, and guide 3 otherwise.
            guideStr = if (!isGoogleEntr) {
                context.getString(R.string.toast_af2_guide_1)
            } else if (GSUtil.getAllAccounts().isEmpty()) {
                context.getString(R.string.toast_af2_guide_2)
            } else {
                context.getString(R.string.toast_af2_guide_3)
            }
        }
        return guideStr
    }
}
