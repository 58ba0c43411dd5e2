/*
 * Stores one sign-in date string in the "sp_planet_exp" preferences that UserPreferenceHelper
 * returns, and shows a custom toast for an experience gain. showExpToast takes its context from
 * AppContext and passes the title and exp to showExpToastText. That method drops empty titles and
 * hands the view building to ThreadPool.mainThread.
 */
package com.galtenor.kxqp.community.helper

import android.content.Context
import android.content.SharedPreferences
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.model.entity.PlanetExpToast
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.zero.support.core.AppContext

import kotlin.jvm.JvmStatic

object PlanetSignInHelper2 {
    private const val KEY_SIGN_IN_DATE = "key_sign_in_date"

    @JvmStatic
    fun saveSignInDate(context: Context, date: String) {
        getPreferences(context).edit()
            .putString(KEY_SIGN_IN_DATE, date)
            .apply()
    }

    @JvmStatic
    fun getSignInDate(context: Context): String? {
        // Returns the saved date, or the empty-string default when nothing has been saved, so in
        // that case callers get an empty value and not null.
        return getPreferences(context).getString(KEY_SIGN_IN_DATE, "")
    }

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences {
        return UserPreferenceHelper.getUserPreferences(context, "sp_planet_exp")
    }

    @JvmStatic
    fun showExpToast(toastBean: PlanetExpToast?) {
        if (toastBean == null) return
        val context = AppContext.getApplication()
        showExpToastText(context, toastBean.title, toastBean.exp)
    }

    @JvmStatic
    fun showExpToastText(context: Context, title: String?, exp: String?) {
        // A null or empty title shows nothing, even when exp is set.
        if (title.isNullOrEmpty()) {
            return
        }
        ThreadPool.mainThread {
            inflateExpToastView(context, title, exp)
        }
    }

    private fun inflateExpToastView(context: Context, title: String?, exp: String?) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_planet_exceprience_tip, null)
        val tvDesc: TextView = view.findViewById(R.id.tv_desc)
        tvDesc.text = title
        // The icon and the exp text share one visibility value: both are hidden when exp is null
        // or empty, so only the title shows.
        val gone = if (exp.isNullOrEmpty()) View.GONE else View.VISIBLE
        val iconView: View = view.findViewById(R.id.iv_icon)
        iconView.visibility = gone
        val tvGainExp: TextView = view.findViewById(R.id.tv_gain_exp)
        tvGainExp.text = exp
        tvGainExp.visibility = gone
        // 显示Toast
        val toast = Toast(context)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = view
        // The toast sits at the bottom edge, raised by 64dp after conversion through
        // DisplayUtils.dpToPx.
        toast.setGravity(Gravity.BOTTOM, 0, DisplayUtils.dpToPx(64f))
        toast.show()
    }
}
