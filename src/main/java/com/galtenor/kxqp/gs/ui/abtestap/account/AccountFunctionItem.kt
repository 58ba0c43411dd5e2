/*
 * Holds one entry of an account function list: it picks the icon by the A/B icon style and decides
 * whether a guide should show.
 */
package com.galtenor.kxqp.gs.ui.abtestap.account

import android.content.Context
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.zero.support.core.AppContext

data class AccountFunctionItem(
    var show: Boolean = false,
    var title: String?,
    private val imageIdStock: Int,
    private val imageIdSolid: Int,
    val actionMsg: String,
    private val extra: String? = "",
    var imageUrl: String = "",
    var configChange: Boolean = false,
) {

    /**
     * Returns imageIdSolid when the solid icon style is on, else imageIdStock.
     */
    fun getImageId(context: Context) = if (AbTestConfig.isSolidIconStyle()) imageIdSolid else imageIdStock

    /**
     * True only when the title matches the ga_account string and the sp_config prefs lack
     * sp_key_buy_google_guide; the key's presence alone hides the guide, whatever its value.
     */
    fun shouldShowBuyGoogleGuide(): Boolean {
        return title == AppContext.getApplication().getString(R.string.ga_account) &&
                !SharedPrefsHelper.open(AppContext.getApplication(), "sp_config")
                    .contains("sp_key_buy_google_guide")
    }

}
