/*
 * Holds one push notification parsed with Gson. SerializedName maps snake_case JSON keys such as
 * msg_id and click_url onto the properties.
 */
package com.android.socket

import com.google.gson.annotations.SerializedName

/**
 * 推送通知信息
 */
data class NotificationInfo(
    /**
     * 消息标识
     */
    @SerializedName("msg_id")
    val msgId: Int,
    /**
     * 消息标题
     */
    @SerializedName("title")
    val title: String,
    /**
     * 消息描述
     */
    @SerializedName("content")
    val content: String,
    /**
     * 大图地址
     */
    @SerializedName("image_url")
    private val imageUrl: String?,
    /**
     * 点击链接
     */
    @SerializedName("click_url")
    val clickUrl: String?,
    /**
     * 点击类型
     */
    @SerializedName("click_type")
    val clickType: String?
) {

    /**
     * The output renames some fields: content appears as desc, imageUrl as largeImage and clickUrl
     * as deeplink.
     */
    override fun toString(): String {
        return "NotificationInfo(id=$msgId, title=$title, desc=$content, largeImage=$imageUrl, deeplink=$clickUrl, clickType=$clickType)"
    }
}
