/*
 * Holds a mini-program applet_id and applet_url pair, mapped by Gson.
 */
package com.galtenor.kxqp.task.model

import com.google.gson.annotations.SerializedName

/**
 *@Description 小程序支付配置
 */
data class AppletPayConfig(
    @SerializedName("applet_id")val appletId: String
){
    @SerializedName("applet_url")var appletUrl = ""
}
