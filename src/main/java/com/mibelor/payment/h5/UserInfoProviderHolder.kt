/*
 * Process-wide holder that forwards to the provider set most recently. While none is set, or after
 * setProvider(null), both lookups return an empty string.
 */
package com.mibelor.payment.h5

import android.content.Context

object UserInfoProviderHolder : UserInfoProvider {
    private var provider: UserInfoProvider? = null

    fun setProvider(provider: UserInfoProvider?) {
        this.provider = provider
    }

    override fun getUserInfo(context: Context): String = provider?.getUserInfo(context) ?: ""
    override fun getToken(context: Context): String = provider?.getToken(context) ?: ""
}
