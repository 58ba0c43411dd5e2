/*
 * Supplies the H5 payment module with the user's API info as a string and the current login token.
 * getToken returns an empty string when there is no token or reading it throws.
 */
package com.galtenor.kxqp.gs.zhifu

import android.content.Context
import android.util.Log
import com.galtenor.kxqp.gs.util.VipUtil
import com.mibelor.payment.h5.UserInfoProvider
import com.quick.sdk.passport.PassportManager
import com.quick.sdk.passport.info.Token

object PayJsDataProvider : UserInfoProvider {
    override fun getUserInfo(context: Context): String = VipUtil.getApiInfo(context).toString()

    override fun getToken(context: Context): String {
        try {
            val token: Token = PassportManager.getUserInfoLiveData().getToken() ?: return ""
            return token.token
        } catch (e: Exception) {
            Log.e("PayJsDataProvider", "fetchToken: ${e.message}")
            return ""
        }
    }
}
