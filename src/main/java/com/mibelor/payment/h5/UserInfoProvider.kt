package com.mibelor.payment.h5

import android.content.Context

/**
 * h5 会获取 app 当前用户信息，需要 app 提供。
 */
interface UserInfoProvider {
    fun getUserInfo(context: Context): String
    fun getToken(context: Context): String
}
